/*
 * Counts backup items of each kind (contacts, call logs, messages, conversations, calendars,
 * events, bookmarks, searches, alarms and apps) from three sources and reports them to a
 * CountListener. run first fills either localCounts from the local JSON backup file or cloudCounts
 * from the cached and then fetched cloud response, as chosen by isLocal. It then always fills
 * currentCounts from the device. After each step notifyUpdate posts message 1 to the handler,
 * which hands all three shared beans to the listener, so the listener sees several growing
 * snapshots. The static summary methods turn one kind's three counts into display text.
 */
package com.mellenia.android.backup.ui.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.mellenia.android.api.MelleniaAPIUtils;
import com.mellenia.android.api.bean.CloudCountBean;
import com.mellenia.android.api.bean.UserInfoBean;
import com.mellenia.android.api.parse.CloudParseAPI;
import com.mellenia.android.backup.config.BackupConfig;
import com.mellenia.android.backup.data.AlarmBackup;
import com.mellenia.android.backup.db.BookmarkBackup;
import com.mellenia.android.backup.db.CalendarBackup;
import com.mellenia.android.backup.db.CallLogBackup;
import com.mellenia.android.backup.db.ConversationBackup;
import com.mellenia.android.backup.data.EventBackup;
import com.mellenia.android.backup.db.SearchBackup;
import com.mellenia.android.backup.data.SmsBackup;
import com.mellenia.android.backup.data.base.BackupProvider;
import com.mellenia.android.backup.data.contact.ContactBackup;
import com.mellenia.android.backup.ui.utils.FormatUtils;
import com.mellenia.android.base.BaseApplication;
import com.mellenia.android.base.BaseRunnable;
import com.mellenia.android.base.CommonHttpHandler;
import com.mellenia.android.cloud.api.CloudApiBase;
import com.mellenia.android.cloud.cache.ResponseCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * It's used to count the data number.
 *
 */
public class BackupCounter extends BaseRunnable implements MelleniaAPIUtils.Defs, BackupProvider.ClockUris, Runnable {

    /**
     * Called once per notifyUpdate, not only at the end, always with the same three bean objects.
     * localCounts is null when counting the cloud, cloudCounts is null until a cloud response
     * arrives, and currentCounts may be only partly filled.
     */
    public interface CountListener {
        // count is ready, then this interface should be called
        void onCountsReady(CloudCountBean currentCounts, CloudCountBean localCounts, CloudCountBean cloudCounts);
    }

    /**
     * Chooses which second source run counts before the device: the local backup file when true,
     * the cloud when false.
     */
    private boolean isLocal = true;
    private CountListener listener = null;
    private CloudCountBean currentCounts = null;
    /**
     * Created only by countLocal, so it stays null for a cloud counter.
     */
    private CloudCountBean localCounts = null;
    /**
     * Set only by parsing a cloud response in httpListener, so it stays null for a local counter,
     * when no user is logged in, or until the first cached or fetched body arrives.
     */
    private CloudCountBean cloudCounts = null;
    /**
     * Captured by countCloud and reused by httpListener as the key under which the response body
     * is cached.
     */
    private UserInfoBean userInfo = null;

    /**
     * Construct this on a thread that has a Looper, usually the main thread. The handler field is
     * initialised here with new Handler(), which binds to the constructing thread's Looper, so
     * listener callbacks run on that thread. ResponseCache is initialised before run so that
     * countCloud can load from it.
     */
    public BackupCounter(Context context, boolean isLocal, CountListener listener) {
        super(context);

        this.isLocal = isLocal;
        this.listener = listener;
        this.currentCounts = new CloudCountBean();

        ResponseCache.init(context);
    }

    @Override
    public void run() {
        // The file or cloud count runs first, and the device count always follows. A cloud
        // response from the network may still arrive after countAll has finished.
        if (isLocal) {
            this.countLocal();
        } else {
            this.countCloud();
        }
        this.countAll();
    }

    // count all
    private void countAll() {
        // A notifyUpdate follows each group so the UI fills in progressively; kinds not yet
        // counted still hold the bean's default values.
        this.currentCounts.setContact(new ContactBackup().queryCount(context, null));
        this.notifyUpdate();
        this.currentCounts.setCalllog(new CallLogBackup().queryCount(context, null));
        this.notifyUpdate();

        this.currentCounts.setConversation(new ConversationBackup().queryCount(context, null));
        this.currentCounts.setMessage(new SmsBackup().queryCount(context, null));
        this.twait(5);
        this.notifyUpdate();

        this.currentCounts.setCalendar(new CalendarBackup().queryCount(context, null));
        // Events pass the selection "deleted == 0", so rows marked deleted are excluded. The other
        // queries pass a null selection.
        this.currentCounts.setEvent(new EventBackup().queryCount(context, "deleted == 0"));
        this.notifyUpdate();

        this.currentCounts.setBookmark(new BookmarkBackup().queryCount(context, null));
        this.currentCounts.setSearch(new SearchBackup().queryCount(context, null));
        this.notifyUpdate();

        // try each alarm source until one of them can be counted
        int alarmCount = AlarmBackup.getCount(context, ALARM_URI_PRIMARY, null);
        // A result of -1 marks a URI that could not be counted, so the next alarm URI is tried. If
        // all five return -1 the alarm count is stored as -1: alarmSummary then shows no system
        // part and appends the alarm no-message text, because -1 is not above 0 and is at most 0.
        if (alarmCount == -1) {
            alarmCount = AlarmBackup.getCount(context, ALARM_URI_SECONDARY, null);
        }
        if (alarmCount == -1) {
            alarmCount = AlarmBackup.getCount(context, ALARM_URI_TERTIARY, null);
        }
        if (alarmCount == -1) {
            alarmCount = AlarmBackup.getCount(context, ALARM_URI_QUATERNARY, null);
        }
        if (alarmCount == -1) {
            alarmCount = AlarmBackup.getCount(context, ALARM_URI_QUINARY, null);
        }

        this.currentCounts.setAlarm(alarmCount);

        int apps = 0;
        // Only user-installed apps and updated system apps are counted, the same rule as
        // ApkUtils.isUserApp. For example, a preinstalled app that received an update counts,
        // while an untouched preinstalled app does not.
        List<ApplicationInfo> infoList = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo info : infoList) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                continue;
            }
            apps += 1;
        }
        this.currentCounts.setApps(apps);

        this.notifyUpdate();
    }

    // count local files
    private void countLocal() {
        localCounts = new CloudCountBean();
        BackupConfig config = BackupConfig.getInstance();

        // The file name is the config path, the prefix and ".json" (format type 0) joined
        // directly, so the path must end with a separator.
        String local = FileUtils.readFile(config.getPath() + config.getPrefix() + FormatUtils.getFileExtension(0));

        // A missing or empty file still notifies the listener, with an empty localCounts rather
        // than null.
        if (TextUtils.isEmpty(local)) {
            this.notifyUpdate();

            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(local);
            JSONObject items = null;
            JSONArray array = null;

            // count contact
            if (jsonObject.has("contact")) {
                // Contacts are nested: a top-level "contact" object holding a "contact" array.
                // Call logs are a top-level "calllog" array.
                items = jsonObject.getJSONObject("contact");
                localCounts.setContact(this.countJsonItems(items, "contact"));
            }
            this.twait(5);

            // count call log
            localCounts.setCalllog(this.countJsonItems(jsonObject, "calllog"));
            this.twait(5);

            // count message and conversation
            if (jsonObject.has("message")) {
                items = jsonObject.getJSONObject("message");
                localCounts.setMessage(this.countJsonItems(items, "sms"));
                localCounts.setConversation(this.countJsonItems(items, "conv"));
                this.twait(5);
            }

            // count calendar and event
            if (jsonObject.has("calendar")) {
                // Each calendar entry may carry its own "event" array. With two calendars holding
                // 3 and 0 events, calendar becomes 2 and event becomes 3.
                array = jsonObject.getJSONArray("calendar");
                int eventCount = 0;
                int count = 0;
                if (array != null) {
                    count = array.length();
                }
                for (int i=0; i<count; i++) {
                    items = array.getJSONObject(i);
                    if (items.has("event")) {
                        JSONArray eventArray = items.getJSONArray("event");
                        int calendarEventCount = 0;
                        if (eventArray != null) {
                            calendarEventCount = eventArray.length();
                        }
                        eventCount += calendarEventCount;
                    }
                }

                localCounts.setCalendar(count);
                localCounts.setEvent(eventCount);
                this.twait(5);
            }

            // count from browser
            if (jsonObject.has("browser")) {
                items = jsonObject.getJSONObject("browser");
                localCounts.setBookmark(this.countJsonItems(items, "bookmark"));
                localCounts.setSearch(this.countJsonItems(items, "search"));
                this.twait(5);
            }

            // count alarm
            localCounts.setAlarm(this.countJsonItems(jsonObject, "alarm"));

            // count apps
            localCounts.setApps(this.countJsonItems(jsonObject, "apps"));

            this.notifyUpdate();
        } catch (JSONException e) {
            // A parse error stops the remaining file counts, and no notify is sent from here. The
            // kinds already set in localCounts still reach the listener through countAll's later
            // notifications.
            e.printStackTrace();
        }
    }

    // count cloud files
    private void countCloud() {
        // With no user, nothing is loaded or requested, and cloudCounts stays null.
        userInfo = BaseApplication.getApplication().getUserInfo();
        if (userInfo != null) {
            String json = ResponseCache.load(userInfo.getUserId());
            if (!TextUtils.isEmpty(json)) {
                // The cached body is replayed through the same listener with request type 257, so
                // the last known cloud counts appear before the network answers.
                httpListener.onHttpSuccess(257, null, json);
            }

            // count on cloud
            CloudApiBase.getCloudCount(new CommonHttpHandler(context, false, 257, null, httpListener));
        }
    }

    // count the number of items
    // return item number, or 0 if failed
    private int countJsonItems(JSONObject jsonObject, String name) {
        int count = 0;

        if (jsonObject != null && name != null && name.length() > 0) {
            try {
                if (jsonObject.has(name)) {
                    // A key whose value is not an array makes getJSONArray throw, and the catch
                    // turns that into 0, as does a missing key.
                    count = jsonObject.getJSONArray(name).length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /** for handler */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what 1, posted by notifyUpdate, is handled. The listener receives the live
            // beans that the counting thread keeps writing to, so a queued message can show counts
            // newer than those present when it was posted.
            switch (msg.what) {
                case 1:
                    if (listener != null) {
                        listener.onCountsReady(currentCounts, localCounts, cloudCounts);
                    }
                    break;

                default: {
                    break;
                }
            }
        };
    };

    private void notifyUpdate() {
        // Posting instead of calling the listener directly keeps the callback on the handler's
        // thread, whichever thread is counting.
        this.handler.sendEmptyMessage(1);
    }

    /** for cloud */
    private CommonHttpHandler.HttpResultListener httpListener = new CommonHttpHandler.HttpResultListener() {

        @Override
        public void onHttpSuccess(Object requestType, Object key, String body) {
            // requestType must be an Integer; 257 is the code that countCloud uses for both the
            // cached and the network body.
            switch ((Integer) requestType) {
            case 257:
                // The body is saved after parsing, so a body replayed from the cache is saved
                // again.
                cloudCounts = CloudParseAPI.getCount(body);
                notifyUpdate();

                if (userInfo != null) {
                    ResponseCache.save(userInfo.getUserId(), body);
                }
            break;

            default:
            break;
            }
        }

        @Override
        public void onHttpFailed(Object requestType, Object key, int statusCode, String body) {
        }
    };






    // The following statements are used to format the information.
    private static String getStringRes(Context context, String name){
        // Resolves a string resource by its name through MRes rather than through a generated id.
        return context.getString(MRes.getId(context, "string", name));
    }

    /**
     * A negative local or cloud number means that source is absent. For example, local 12, cloud
     * 30 and system 40 give the main_local text with ": 12", three spaces, then the main_system
     * text with ": 40"; the cloud 30 is dropped.
     */
    private static String buildCountText(Context context, int localNum, int cloudNum, int systemNum) {
        String localText = getStringRes(context, "main_local");
        String cloudText = getStringRes(context, "main_cloud");
        String systemText = getStringRes(context, "main_system");
        StringBuffer sb = new StringBuffer();
        
        if (localNum >= 0) {
            sb.append(localText).append(": ").append(localNum);
        } else if (cloudNum >= 0) {
            sb.append(cloudText).append(": ").append(cloudNum);
        }
        
        // The three-space separator is added whenever a local or cloud part exists, even if no
        // system part follows.
        if (sb.length() > 0) {
            sb.append("   ");
        }
        
        if (systemNum > 0) {
            sb.append(systemText).append(": ").append(systemNum);
        }
        
        return sb.toString();
    }
    
    /**
     * A null bean for local or cloud is passed as -1, which buildCountText treats as absent.
     */
    public static String contactSummary(Context context, CloudCountBean currentCountBean, CloudCountBean localCountBean, CloudCountBean cloudCountBean){
    	String result = "";
    	if(null == context
				|| null == currentCountBean){
			return result;
		}
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(buildCountText(context,
    			null == localCountBean ? -1 : localCountBean.getContact(),
    			null == cloudCountBean ? -1 : cloudCountBean.getContact(), 
    			currentCountBean.getContact()));
    	
    	// A current count of -255 selects the backup_no_security text instead of the no-message
    	// text. Because -255 is not above 0, no system part is shown with it.
    	if (currentCountBean.getContact() == -255) {
    		sb.append(getStringRes(context, "backup_no_security"));
    	} else if (currentCountBean.getContact() <= 0) {
    		sb.append(getStringRes(context, "backup_contact_no_message"));
    	}
    	
    	result = sb.toString();
    	return result;
    }
    
    /**
     * Same layout as contactSummary, using the call log counts.
     */
    public static String callLogSummary(Context context, CloudCountBean currentCountBean, CloudCountBean localCountBean, CloudCountBean cloudCountBean){
    	String result = "";
    	if(null == context
				|| null == currentCountBean){
			return result;
		}
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(buildCountText(context,
    			null == localCountBean ? -1 : localCountBean.getCalllog(),
    			null == cloudCountBean ? -1 : cloudCountBean.getCalllog(), 
    			currentCountBean.getCalllog()));
    	
    	if (currentCountBean.getCalllog() == -255) {
    		sb.append(getStringRes(context, "backup_no_security"));
    	} else if (currentCountBean.getCalllog() <= 0) {
    		sb.append(getStringRes(context, "backup_calllog_no_message"));
    	}
    	
    	result = sb.toString();
    	return result;
    }
    
    /**
     * Uses only the message counts; conversation counts are not shown.
     */
    public static String messageSummary(Context context, CloudCountBean currentCountBean, CloudCountBean localCountBean, CloudCountBean cloudCountBean){
    	String result = "";
    	if(null == context
				|| null == currentCountBean){
			return result;
		}
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(buildCountText(context,
    			null == localCountBean ? -1 : localCountBean.getMessage(),
    			null == cloudCountBean ? -1 : cloudCountBean.getMessage(), 
    			currentCountBean.getMessage()));
    	
    	if (currentCountBean.getMessage() == -255) {
    		sb.append(getStringRes(context, "backup_no_security"));
    	} else if (currentCountBean.getMessage() <= 0) {
    		sb.append(getStringRes(context, "backup_message_no_message"));
    	}
    	
    	result = sb.toString();
    	return result;
    }
    
    /**
     * Uses the event counts, with the calendar no-message text as its empty-state suffix.
     */
    public static String eventSummary(Context context, CloudCountBean currentCountBean, CloudCountBean localCountBean, CloudCountBean cloudCountBean){
    	String result = "";
    	if(null == context
				|| null == currentCountBean){
			return result;
		}
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(buildCountText(context,
    			null == localCountBean ? -1 : localCountBean.getEvent(),
    			null == cloudCountBean ? -1 : cloudCountBean.getEvent(), 
    			currentCountBean.getEvent()));
    	
    	if (currentCountBean.getEvent() == -255) {
    		sb.append(getStringRes(context, "backup_no_security"));
    	} else if (currentCountBean.getEvent() <= 0) {
    		sb.append(getStringRes(context, "backup_calendar_no_message"));
    	}
    	
    	result = sb.toString();
    	return result;
    }
    
    /**
     * Uses only the bookmark counts; search counts are not shown.
     */
    public static String bookmarkSummary(Context context, CloudCountBean currentCountBean, CloudCountBean localCountBean, CloudCountBean cloudCountBean){
    	String result = "";
    	if(null == context
				|| null == currentCountBean){
			return result;
		}
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(buildCountText(context,
    			null == localCountBean ? -1 : localCountBean.getBookmark(),
    			null == cloudCountBean ? -1 : cloudCountBean.getBookmark(), 
    			currentCountBean.getBookmark()));
    	
    	if (currentCountBean.getBookmark() == -255) {
    		sb.append(getStringRes(context, "backup_no_security"));
    	} else if (currentCountBean.getBookmark() <= 0) {
    		sb.append(getStringRes(context, "backup_browser_no_message"));
    	}
    	
    	result = sb.toString();
    	return result;
    }
    
    public static String alarmSummary(Context context, CloudCountBean currentCountBean, CloudCountBean localCountBean, CloudCountBean cloudCountBean){
    	String result = "";
    	if(null == context
				|| null == currentCountBean){
			return result;
		}
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(buildCountText(context,
    			null == localCountBean ? -1 : localCountBean.getAlarm(),
    			null == cloudCountBean ? -1 : cloudCountBean.getAlarm(), 
    			currentCountBean.getAlarm()));
    	
    	if (currentCountBean.getAlarm() == -255) {
    		sb.append(getStringRes(context, "backup_no_security"));
    	} else if (currentCountBean.getAlarm() <= 0) {
    		sb.append(getStringRes(context, "backup_alarm_no_message"));
    	}
    	
    	result = sb.toString();
    	return result;
    	
    }
    
    /**
     * Has no empty-state suffix, so with 0 apps and no local or cloud bean the result is "".
     */
    public static String appsSummary(Context context, CloudCountBean currentCountBean, CloudCountBean localCountBean, CloudCountBean cloudCountBean){
    	String result = "";
    	if(null == context
				|| null == currentCountBean){
			return result;
		}
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(buildCountText(context,
    			null == localCountBean ? -1 : localCountBean.getApps(),
    			null == cloudCountBean ? -1 : cloudCountBean.getApps(), 
    			currentCountBean.getApps()));
    	
    	
    	result = sb.toString();
    	return result;
    }
}
