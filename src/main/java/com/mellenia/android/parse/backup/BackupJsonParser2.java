/*
 * Turns paged JSON text into beans: a page holds count and page numbers plus a result_list array,
 * and each element becomes either a lightweight IB bean built inline or a full MessageBean or
 * ConversationBean built by the private parseMessage and parseConversation overloads. The public
 * string overloads of those two parse a single object from text. Errors are printed and swallowed,
 * so callers get null, a shorter list or a partly filled bean rather than an exception.
 */
package com.mellenia.android.parse.backup;

import android.text.TextUtils;

import com.mellenia.android.api.bean.PageNumberBean;
import com.mellenia.android.api.parse.BaseParseAPI;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBConvBean;
import com.mellenia.android.backup.bean.IBMessageBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.message.Contact;
import com.mellenia.android.backup.bean.message.ContactList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @ClassName: BackupJsonParser2
* @Description: 解析转换数据类
* 
*/
public class BackupJsonParser2 extends BaseParseAPI {

    /**
    * @Title: parseIBMessageList
    * @Description: 根据分页的数据列表
    * @param pageString 接口返回的数据
    * @param pageNum 分页信息，写入总页数和当前页
    * @return List<IBackupBean>
    */
    public static List<IBackupBean> parseIBMessageList(final String pageString, final PageNumberBean pageNum) {
        // null only for null or empty input; otherwise a list is returned even when parsing fails,
        // holding the beans built before the failure.
        List<IBackupBean> result = null;
        if (TextUtils.isEmpty(pageString) == false) {
            result = new ArrayList<IBackupBean>();
            try {
                JSONObject json = new JSONObject(pageString);
                // pageNum is filled before any item, so it carries page numbers even when the list
                // ends up short. Example: {"count":3,"page":1,"result_list":[]} sets total 3,
                // current 1 and returns an empty list.
                pageNum.setTotalPage(json.getInt("count"));
                pageNum.setCurrentPage(json.getInt("page"));
                JSONArray array = json.getJSONArray("result_list");
                for (int i = 0, len = array.length(); i < len; ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    IBMessageBean bean = new IBMessageBean();
                    // Each get call throws JSONException on a missing key or an unconvertible
                    // value, which ends the loop and keeps only the earlier items.
                    bean.setId(obj.getLong("id"));
                    bean.setAddress(obj.getString("address"));
                    bean.setBody(obj.getString("body"));
                    bean.setType(obj.getInt("type"));
                    bean.setDate(obj.getLong("date"));
                    result.add(bean);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
    * @Title: parseMessageList
    * @Description: 获取消息列表
    * @param pageString 接口返回的数据
    * @param pageNum 分页信息，写入总页数和当前页
    * @return List<IBackupBean>
    */
    public static List<IBackupBean> parseMessageList(final String pageString, final PageNumberBean pageNum) {
        // Same contract as parseIBMessageList: null for empty input, otherwise a list, empty when
        // the page itself is invalid.
        List<IBackupBean> result = null;
        if (TextUtils.isEmpty(pageString) == false) {
            result = new ArrayList<IBackupBean>();
            try {
                JSONObject json = new JSONObject(pageString);
                pageNum.setTotalPage(json.getInt("count"));
                pageNum.setCurrentPage(json.getInt("page"));
                JSONArray array = json.getJSONArray("result_list");
                for (int i = 0, len = array.length(); i < len; ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    // Unlike parseIBMessageList, a bad field inside an item does not stop the
                    // loop: parseMessage catches it and the partly filled bean is still added.
                    result.add(BackupJsonParser2.parseMessage(obj));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
    * @Title: parseMessagePage
    * @Description: 获取分页的消息列表
    * @param pageString 接口返回的数据
    * @param pageNum 分页信息，写入总页数和当前页
    * @return List<IBackupBean>
    */
    public static List<IBackupBean> parseMessagePage(final String pageString, final PageNumberBean pageNum) {
        // Same page format as parseMessageList, so it simply delegates.
        return parseMessageList(pageString, pageNum);
    }

    /**
    * @Title: parseMessage
    * @Description: 解析单条消息
    * @param beanString 接口返回的数据
    * @return MessageBean
    */
    public static MessageBean parseMessage(final String beanString) {
        // Returns null for empty text or text that is not a JSON object.
        MessageBean result = null;
        if (TextUtils.isEmpty(beanString) == false) {
            try {
                JSONObject json = new JSONObject(beanString);
                result = BackupJsonParser2.parseMessage(json);
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
    * @Title: parseMessage
    * @Description: 将消息的JSON对象转换为MessageBean
    * @param obj 消息数据
    * @return MessageBean 消息数据转换
    */
    private static MessageBean parseMessage(final JSONObject obj) {
        MessageBean result = null;
        if (obj != null) {
            // The bean exists before any field is read, so a missing key yields a bean whose
            // earlier fields are set and later ones left unset, not null.
            result = new MessageBean();
            try {
                // getInt and getLong accept numbers and numeric strings; id, timed and the three
                // date fields are read as long, all the flags as int.
                result.setId(obj.getLong("id"));
                result.setThreadId(obj.getInt("thread_id"));
                result.setAddress(obj.getString("address"));
                result.setSubject(obj.getString("subject"));
                result.setBody(obj.getString("body"));
                result.setRead(obj.getInt("is_read"));
                result.setType(obj.getInt("type"));
                result.setStatus(obj.getInt("status"));
                result.setProtocol(obj.getInt("protocol"));
                result.setReplyPathPresent(obj.getInt("reply_path_present"));
                result.setServiceCenter(obj.getInt("service_center"));
                result.setLocked(obj.getInt("locked"));
                result.setPerson(obj.getInt("person"));
                result.setSeen(obj.getInt("seen"));
                result.setAdvancedSeen(obj.getInt("advanced_seen"));
                result.setMarker(obj.getInt("marker"));
                result.setSource(obj.getInt("source"));
                result.setTimed(obj.getLong("timed"));
                result.setDateSent(obj.getLong("date_sent"));
                result.setOutTime(obj.getLong("out_time"));
                result.setDate(obj.getLong("date"));
                result.setDeleted(obj.getInt("deleted"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
    * @Title: parseIBConversationList
    * @Description: 根据分页的数据列表
    * @param pageString 接口返回的数据
    * @param pageNum 分页信息，写入总页数和当前页
    * @return List<IBackupBean>
    */
    public static List<IBackupBean> parseIBConversationList(final String pageString, final PageNumberBean pageNum) {
        List<IBackupBean> result = null;
        if (TextUtils.isEmpty(pageString) == false) {
            result = new ArrayList<IBackupBean>();
            try {
                JSONObject json = new JSONObject(pageString);
                pageNum.setTotalPage(json.getInt("count"));
                pageNum.setCurrentPage(json.getInt("page"));
                JSONArray array = json.getJSONArray("result_list");
                for (int i = 0, len = array.length(); i < len; ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    IBConvBean bean = new IBConvBean();
                    bean.setThreadId(obj.getInt("thread_id"));
                    bean.setSnippet(obj.getString("snippet"));
                    // has_read feeds setRead here, as in parseConversation.
                    bean.setRead(obj.getInt("has_read"));
                    bean.setType(obj.getInt("type"));
                    bean.setMsgCount(obj.getInt("msg_count"));
                    bean.setDate(obj.getLong("date"));
                    result.add(bean);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
    * @Title: parseConversationList
    * @Description: 获取会话列表
    * @param pageString 接口返回的数据
    * @param pageNum 分页信息，写入总页数和当前页
    * @return List<IBackupBean>
    */
    public static List<IBackupBean> parseConversationList(final String pageString, final PageNumberBean pageNum) {
        List<IBackupBean> result = null;
        if (TextUtils.isEmpty(pageString) == false) {
            result = new ArrayList<IBackupBean>();
            try {
                JSONObject json = new JSONObject(pageString);
                pageNum.setTotalPage(json.getInt("count"));
                pageNum.setCurrentPage(json.getInt("page"));
                JSONArray array = json.getJSONArray("result_list");
                for (int i = 0, len = array.length(); i < len; ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    // Items pass through parseConversation, so a bad field leaves a partial bean
                    // in the list instead of ending it.
                    result.add(BackupJsonParser2.parseConversation(obj));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
    * @Title: parseConversation
    * @Description: 解析单个会话
    * @param beanString 接口返回的数据
    * @return ConversationBean
    */
    public static ConversationBean parseConversation(final String beanString) {
        ConversationBean result = null;
        if (TextUtils.isEmpty(beanString) == false) {
            // Only JSONException is caught here; malformed text gives null.
            try {
                JSONObject json = new JSONObject(beanString);
                result = BackupJsonParser2.parseConversation(json);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
    * @Title: parseConversation
    * @Description: 将会话的JSON对象转换为ConversationBean
    * @param obj 会话数据
    * @return ConversationBean 会话数据转换
    */
    private static ConversationBean parseConversation(final JSONObject obj) {
        ConversationBean result = null;
        if (obj != null) {
            // Created up front, so a failing key returns a partly filled bean; recipients are set
            // only after their whole array has been read.
            result = new ConversationBean();
            try {
                result.setThreadId(obj.getInt("thread_id"));
                result.setSnippet(obj.getString("snippet"));
                result.setSnippet_cs(obj.getInt("snippet_cs"));
                result.setHasAttach(obj.getInt("has_attach"));
                result.setRead(obj.getInt("has_read"));
                result.setType(obj.getInt("type"));
                result.setHasError(obj.getInt("error"));
                result.setMsgCount(obj.getInt("msg_count"));
                result.setDate(obj.getLong("date"));
                // recipient_ids is optional and holds a JSON array as text, so it is read as a
                // string and parsed a second time; without the key the recipients stay unset.
                if (obj.has("recipient_ids")) {
                    ContactList recipients = new ContactList();
                    String recipientText = obj.getString("recipient_ids");
                    JSONArray recipientArray = new JSONArray(recipientText);
                    int recipientCount = 0;
                    if (recipientArray != null) {
                        recipientCount = recipientArray.length();
                    }
                    // If any element is not a JSON object, getJSONObject throws and setRecipients
                    // is never called, so no partial recipient list is kept.
                    for (int i = 0; i < recipientCount; i++) {
                        Contact contact = new Contact();
                        contact.toBean(recipientArray.getJSONObject(i));
                        recipients.add(contact);
                    }
                    result.setRecipients(recipients);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

}
