/*
 * Gathers the API layer's shared constants and a ranking enum in the nested Defs interface; it
 * holds values only, no behaviour.
 */
package com.mellenia.android.api;

public class MelleniaAPIUtils {

    /**
    * @ClassName: Defs
    * @Description: 系统保留定义
    */
    public interface Defs {

        /**
         * Fields of an interface are implicitly public, static and final, so each constant here is
         * a compile-time constant that a class implementing Defs can use unqualified; such
         * constants are inlined into callers, so changing one needs those callers recompiled.
         */
        public String TAG = "MelleniaAPI";

        public boolean TEST_DATA = false;

        public int INVALID = -1;

        public int API_USER = 1;
        public long APP_ID_ALL = 1L;
        public int ADMIN_USER_ID = 10000; // 管理员用户ID
        public int ADMIN_AUTH_ALL = 2; // 完全控制权限
        public int ADMIN_AUTH_ADV = 3; // 广告/流量/效果 -> 广告管理权限
        public int ADMIN_AUTH_DEVELOPER = 4; // 广告/流量/效果 -> 开发者权限
        public int ADMIN_AUTH_CONTENT_AUDIT = 5; // 内容审核

        public int SERVER_VERSION = 1;
        public int SERVER_STATUS_NORMAL = 0;
        public int SERVER_STATUS_UPGRADE = 1;  // 升级维护系统

        // 消息类型
        public int MSG_TYPE_TEXT = 0;
        /**
         * MSG_TYPE_TEXT above is 0, and the types continue consecutively up to 9.
         */
        public int MSG_TYPE_IMAGE = 1;
        public int MSG_TYPE_SOUND = 2;
        public int MSG_TYPE_VIDEO = 3;
        public int MSG_TYPE_BONUS = 4;
        public int MSG_TYPE_FILE = 5;
        public int MSG_TYPE_LOCATION = 6;
        public int MSG_TYPE_ALARM = 7;
        public int MSG_TYPE_WHISPER = 8;
        public int MSG_TYPE_SHAKE = 9;

        // sex
        public int USER_SEX_MAN = 1;
        public int USER_SEX_TRANS_MAN = 4;

        // 上下限定义
        public int USER_IMAGE_WIDTH = 144;
        public int USER_IMAGE_HEIGHT = 144;

        public int MAX_IMAGE_WIDTH = 800;
        public int MAX_IMAGE_HEIGHT = 800;

        public int MAX_CONTACT_IMAGE_WIDTH = 96;
        public int MAX_CONTACT_IMAGE_HEIGHT = 96;

        public int MAX_SUMMARY_CNT = 150;
        public int MAX_COMMENT_SCORE = 10;

        // 广告相关
        public String ADV_USER_TYPE_ADV = "adv";
        public String ADV_USER_TYPE_DATE = "date";
        public String ADV_USER_TYPE_DEVICE = "device";
        public String ADV_USER_TYPE_ANDROID_VERSION = "android_version";
        public String ADV_USER_TYPE_MANUFACTURER = "manufacturer";
        public String ADV_USER_TYPE_APP_NAME = "app_name";

        public int ADV_PRICE_DAY = 0; // 按天
        public int ADV_PRICE_VIEW = 1; // 按展现
        public int ADV_PRICE_CLICK = 2; // 按点击

        /**
        * @ClassName: RANK_TYPE
        * @Description: 排序方式
        */
        public enum RANK_TYPE {
            /**
             * Constants keep declaration order, so ordinal() runs from 0 for normal to 4 for
             * comment_count; reordering them changes ordinals but not name() values.
             */
            normal,        // 正常排序
                    zhan_count, // 按支持排序
                    cai_count, // 按反对排序
                    read_count, // 按浏览人气排序
                    comment_count, // 按评论数量排序
        }

        // 系统保留类别ID
        public int CATEGORY_OTHER = 0;

        public int AUDIT_DOING = 0;
        public int AUDIT_FAILED = 1;
        public int AUDIT_SUCCESS = 2;

    }

}
