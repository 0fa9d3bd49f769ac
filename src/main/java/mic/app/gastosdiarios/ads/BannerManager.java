package mic.app.gastosdiarios.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mic.app.gastosdiarios.R;

/**
 * Puts a banner into the screen's banner container and passes the screen's lifecycle on to it.
 */
public class BannerManager {

    private final Activity activity;
    private AdView adView;

    public BannerManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param idBanner string resource of the ad unit id
     */
    public void setBanner(int idBanner) {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(idBanner));
        LinearLayout layoutBanner = activity.findViewById(R.id.layoutBanner);
        layoutBanner.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void setPause() {
        if (adView != null) adView.pause();
    }

    public void setResume() {
        if (adView != null) adView.resume();
    }

    public void setDestroy() {
        if (adView != null) adView.destroy();
    }
}
