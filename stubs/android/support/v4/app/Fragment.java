// Stand-in for android.support.v4.app.Fragment (old support library, excluded beside androidx):
// arouter-api 1.5.2 checks "instanceof android.support.v4.app.Fragment" when it builds a fragment route.
package android.support.v4.app;

public class Fragment extends androidx.fragment.app.Fragment {
}
