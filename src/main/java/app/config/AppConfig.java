package app.config;

import com.sf.flat.support.utils.Utils;


/**
 * 本地配置信息
 */
public class AppConfig {

    private static AppConfig instance;

    public String sessionId = null;
    public String sessionKey = null;
    public boolean enabled = false;
    public int level = 2;
    // 运行模式: 0.普通模式 1.Debug模式
    public int debugMode = 0;
    public int port = 5959;

    public static void clearInstance() {
        instance = null;
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public boolean reset() {
        this.sessionId = null;
        this.sessionKey = null;
        this.enabled = false;
        this.level = 1;
        this.debugMode = Utils.isDebug() ? 1 : 0;
        this.port = 5959;
        return true;
    }

}
