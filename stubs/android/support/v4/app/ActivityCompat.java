// Stand-in for android.support.v4.app.ActivityCompat (old support library, excluded beside androidx):
// arouter-api 1.5.2 was compiled against the support library and calls ActivityCompat.startActivity(...)
// at run time; the static methods come from androidx's ActivityCompat.
package android.support.v4.app;

public class ActivityCompat extends androidx.core.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
