package flipboard.service;

import core.json.JsonSerializer;

import java.util.List;
import java.util.Map;

/**
 * The app's ad settings, read once from the config file shipped with the app (res/raw/ad_config.json).
 */
public class ConfigHolder {
    static Config config;

    public static class Config {
        boolean disableRenderRateFlipBeforeFirstAd;
        Map<String, List<Integer>> adPacing;

        /**
         * @return whether the first ad is requested at once instead of after page flips
         */
        public boolean getDisableRenderRateFlipBeforeFirstAd() {
            return disableRenderRateFlipBeforeFirstAd;
        }

        /**
         * @return per placement (feed, article, homefeed), the pages between ads: the first value
         * before the first ad, then one value per ad served
         */
        public Map<String, List<Integer>> getAdPacing() {
            return adPacing;
        }
    }

    public static synchronized Config getConfig() {
        if (config == null) {
            config = JsonSerializer.fromJson(FlipboardManager.getInstance().readRawResource(core.R.raw.ad_config),
                    Config.class);
        }
        return config;
    }
}
