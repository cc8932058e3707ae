/*
 * Checks that each CallReward target prints its expected launch and that the ids it passes are the
 * installation id from UtilUUID.
 */
package jp.co.gartazo.murderroom_hh.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.emo_framework.ShadowUtility;

import jp.co.gartazo.murderroom_hh.android.R;
import jp.co.gartazo.murderroom_hh.android.activity.util.UtilUUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RewardTest extends ScriptTest {
    private static String id() {
        // This reads the same stored id the app uses, so the expected strings match whichever id
        // the run created.
        return UtilUUID.id(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensAppDriverPromotions() throws Exception {
        assertPrints(play("CallReward|AppDriver"), "RewardActivity Bundle[{RewardType=AppDriver}]",
                "AppDriver promotion: MEDIA_ID 725, IDENTIFIER " + id());
    }

    @Test
    public void handsTapjoyPointsToTheScript() throws Exception {
        assertPrints(play("CallReward|LoadTapjoy\nCallReward|CheckTapjoy\nCallReward|Tapjoy"),
                "TapjoyConnect.requestTapjoyConnect " + RewardActivity.TAPJOY_APP_ID, "TapjoyConnect.setUserID " + id(),
                "TapjoyConnect.showOffersWithCurrencyID " + RewardActivity.TAPJOY_APP_ID);
        assertEquals("[CallTapjoyCallback(0), UtilityRelease()]", ShadowUtility.calls.toString());
    }

    @Test
    public void loadsTheCARewardSponsorPage() throws Exception {
        assertPrints(play("CallReward|CAReward"), "CARMediaActivity Bundle[{USER_ID=" + id() + "}]",
                "CARMWebView.init http://ajmp.jp/spg/sp/ad/murder/?user_id=" + id());
        // Started without a USER_ID extra, the activity's web view loads no URL.
        CARMediaActivity withoutUser = Robolectric.buildActivity(CARMediaActivity.class, new Intent()).setup().get();
        assertNull(shadowOf((WebView) withoutUser.findViewById(R.id.carmview)).getLastLoadedUrl());
    }

    @Test
    public void opensTheFlurryCatalog() throws Exception {
        // The expected intent URI carries the hook as a string extra, as AppCircle.openCatalog
        // adds it.
        assertPrints(play("CallReward|Flurry"), "RewardActivity Bundle[{RewardType=Flurry}]",
                "intent: #Intent;action=am.ate.murderroom_hh.android.FLURRY;S.hook=APP_REWARD_HOOK;end");
    }
}
