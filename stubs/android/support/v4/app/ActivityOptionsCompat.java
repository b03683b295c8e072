// Stand-in for android.support.v4.app.ActivityOptionsCompat (old support library, excluded beside androidx):
// the type arouter-api 1.5.2 names in Postcard.withOptionsCompat.
package android.support.v4.app;

public abstract class ActivityOptionsCompat extends androidx.core.app.ActivityOptionsCompat {
    protected ActivityOptionsCompat() {
    }
}
