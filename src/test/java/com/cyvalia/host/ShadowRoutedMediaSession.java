/*
 * Replaces the session token's controller binder with a dynamic proxy that delivers controller
 * calls straight to the session's callback stub. A call whose first argument is a String goes to
 * the stub's matching on-method, with this process's pid and uid inserted after that argument. Any
 * other call goes to the original controller.
 */
package com.cyvalia.host;

import android.media.session.MediaSession;
import android.os.Process;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The device's media sessions: a controller's transport calls (play, pause, seekTo, sendCustomAction, sendCommand,
 * playFromMediaId...) reach the session's callback as the system's session service passes them on (through the
 * session's callback binder, then its handler). Robolectric's session manager is an empty stand-in, so the session
 * token's controller binder swallowed them.
 */
@Implements(MediaSession.class)
public class ShadowRoutedMediaSession extends ShadowMediaSession {
    @RealObject private MediaSession session;

    @Implementation
    protected MediaSession.Token getSessionToken() {
        // The @Direct reflector runs the real getSessionToken rather than this shadow method,
        // which would otherwise call itself.
        MediaSession.Token token = reflector(SessionReflector.class, session).getSessionToken();
        Object binder = token == null ? null : ReflectionHelpers.getField(token, "mBinder");
        // A binder that is already a proxy with a Route handler is left alone, so repeated
        // getSessionToken calls never nest proxies.
        if (binder != null && !(Proxy.isProxyClass(binder.getClass()) && Proxy.getInvocationHandler(binder) instanceof Route)) {
            Class<?> type = ReflectionHelpers.loadClass(session.getClass().getClassLoader(), "android.media.session.ISessionController");
            // The proxy wraps the token's original binder as the controller and the session's
            // mCbStub field as the callback.
            Object routed = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    new Route(binder, ReflectionHelpers.getField(session, "mCbStub")));
            ReflectionHelpers.setField(token, "mBinder", routed);
        }
        return token;
    }

    /** Controller call name(package, args...) -> callback on+Name(package, pid, uid, args...); the rest as before. */
    private static final class Route implements InvocationHandler {
        private final Object controller;
        private final Object callback;

        Route(Object controller, Object callback) {
            this.controller = controller;
            this.callback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            // Only a leading "send" is dropped: sendCustomAction gives onCustomAction, while play
            // gives onPlay and seekTo gives onSeekTo.
            String name = m.getName().startsWith("send") ? m.getName().substring(4) : m.getName();
            String on = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            if (args != null && args.length > 0 && args[0] instanceof String) {
                for (Method c : callback.getClass().getMethods()) {
                    // The target must take two more parameters than the controller call, for the
                    // pid and uid. For example, a three-argument sendCustomAction(package, action,
                    // extras) needs a five-parameter onCustomAction.
                    if (!c.getName().equals(on) || c.getParameterCount() != args.length + 2) continue;
                    Object[] a = new Object[args.length + 2];
                    a[0] = args[0];
                    a[1] = Process.myPid();
                    a[2] = Process.myUid();
                    // The arguments after the package keep their order and land after the uid.
                    System.arraycopy(args, 1, a, 3, args.length - 1);
                    c.invoke(callback, a);
                    // The first matching method ends the search. A boolean-returning controller
                    // method reports true; any other returns null.
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }
            }
            // If no String first argument or no matching callback method is found, the call
            // reaches the original controller unchanged.
            return m.invoke(controller, args);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        MediaSession.Token getSessionToken();
    }
}
