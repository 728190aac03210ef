/*
 * Binds backup records (call logs, SMS conversations and messages, bookmarks, contacts, calendar
 * events, alarms and apps) into one inflated list-item layout. The view inflates that layout once
 * and caches its child views in a ViewHolder. The instance bind methods fill this view's own
 * holder and remember the bean. The static bind methods take any holder built by createViewHolder,
 * so an adapter can reuse them on recycled rows. Every bind shows either the general row
 * (itemLayout) or the message bubble (msgItem) and hides the other. Most static binds paint the
 * first match of a filter string in red.
 */
package com.mellenia.android.backup.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.CallLog.Calls;
import android.provider.Telephony.Sms;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.FileUtils;
import com.android.common.MRes;
import com.android.common.TimestampUtils;
import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.AppsBean;
import com.mellenia.android.backup.bean.BrowserBookmarkBean;
import com.mellenia.android.backup.bean.CalendarEventBean;
import com.mellenia.android.backup.bean.CalllogBean;
import com.mellenia.android.backup.bean.ConversationBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.bean.MessageBean;
import com.mellenia.android.backup.bean.contact.ContactBean;
import com.mellenia.android.backup.bean.message.Contact;
import com.mellenia.android.backup.bean.message.ContactList;
import com.mellenia.android.backup.ui.utils.DaysOfWeekFormatter;
import com.mellenia.android.ui.helper.ShareHelper;
import com.mellenia.android.ui.view.BaseResLinearLayout;

import java.util.List;

/**
 * A LinearLayout that wraps one inflated "list_item_backup" child. Callers fill it through one of
 * the bind methods that matches the bean's concrete type.
 */
public class BaseBackupItemView extends BaseResLinearLayout {

    /**
     * Set once by initViews in every constructor, so the instance bind methods can assume it is
     * non-null.
     */
    private ViewHolder      viewHolder          = null;
    /**
     * The bean from the last instance bind or setBean call; the static bind methods never touch
     * it.
     */
    private IBackupBean     bean                = null;
    
    /**
     * Every constructor calls initViews, so the child layout and holder exist before any bind
     * method runs.
     */
    public BaseBackupItemView(Context context) {
        super(context);
        initViews();
    }
    
    public BaseBackupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public BaseBackupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Calling this again adds a second copy of the layout and points viewHolder at the newer one.
     */
    public void initViews(){
        // The layout is inflated with a null root, so only the LayoutParams passed to addView
        // apply: full width, height wrapping the content.
        addView(LayoutInflater.from(getContext()).inflate(getResLayout("list_item_backup"), null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewHolder = createViewHolder(getContext(), this);
    }
    /**
     * Child ids are looked up by name through MRes under type "id", not through compile-time R
     * fields. A name missing from the inflated tree gives null, because findViewById returns null
     * for an unknown id.
     */
    private static View findChildView(Context context, View view, String resName) {
        return view.findViewById(MRes.getId(context, "id", resName));
    }
    public ViewHolder getViewHolder(){
        return viewHolder;
    }
    
    public IBackupBean getBean() {
        return bean;
    }
    public void setBean(IBackupBean bean) {
        this.bean = bean;
    }
    /**
     * Static so an adapter can build a holder for any view inflated from this layout. Each cast
     * assumes the layout uses the listed widget class under that id. A missing id leaves its field
     * null.
     */
    public static ViewHolder createViewHolder(Context context, View v) {
        ViewHolder holder = new ViewHolder();
        holder.itemLayout  = (RelativeLayout)   findChildView(context, v, "item");
        holder.specIcon    = (ImageView)       findChildView(context, v, "iv_spec");
        holder.changeIcon  = (ImageView)       findChildView(context, v, "iv_chg_icon");
        holder.fixIcon     = (ImageView)       findChildView(context, v, "iv_fix_icon");
        holder.arrowIcon   = (ImageView)       findChildView(context, v, "iv_arrow");
        holder.checkBox    = (CheckBox)        findChildView(context, v, "checkbox");
        holder.button      = (Button)          findChildView(context, v, "button");
        holder.line1Text   = (TextView)        findChildView(context, v, "tv_line1");
        holder.line1NoteText = (TextView)      findChildView(context, v, "tv_line1_note");
        holder.line2Text   = (TextView)        findChildView(context, v, "tv_line2");
        holder.dateText    = (TextView)        findChildView(context, v, "tv_date");
        holder.endLayout   = (LinearLayout)    findChildView(context, v, "ll_end");
        holder.msgItem     = findChildView(context, v, "msg_item");
        holder.msgBackground = findChildView(context, v, "msg_bg");
        holder.msgCheck    = (CheckBox)        findChildView(context, v, "msg_check");
        holder.msgText     = (TextView)        findChildView(context, v, "msg_text");
        holder.msgDate     = (TextView)        findChildView(context, v, "msg_date");

        // Storing the holder as the view's tag lets a recycling adapter fetch it again with getTag
        // instead of repeating every lookup.
        v.setTag(holder);
        
        return holder;
    }
    
    /**
     * Casts to CalllogBean, so any other bean type throws ClassCastException after the visibility
     * changes have already been applied.
     */
    public void bindCallLog(IBackupBean bean) {
        if (bean == null) {
            return;
        }
        setBean(bean);
        viewHolder.specIcon.setVisibility(View.VISIBLE);
        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        viewHolder.msgItem.setVisibility(View.GONE);
        
        viewHolder.changeIcon.setVisibility(View.GONE);
        viewHolder.fixIcon.setVisibility(View.GONE);
        
        CalllogBean calllog = (CalllogBean) bean;
        
        StringBuffer line1 = new StringBuffer();
        if (!TextUtils.isEmpty(calllog.getBTitle())) {
            line1.append(calllog.getBTitle());
        } else {
            line1.append(MRes.getResString(getContext(), "backup_contact_unknown"));
        }
        
        if (calllog.getTotalCount() > 0) {
            line1.append("(" + calllog.getTotalCount() + ")");
        }
        viewHolder.line1Text.setText(line1.toString());
        
        String timeStr = TimestampUtils.getTimeState(getContext(), calllog.getDate(), null);
        
        StringBuffer line2 = new StringBuffer();
        
        if (timeStr != null && timeStr.length()>0) {
            line2.append(timeStr);
        }
        viewHolder.line2Text.setText(line2.toString());
        
        if (calllog.getType() == 10 && calllog.getDuration() == -1) {
            // 类型10且时间长度为-1表示新增的通话记录
            viewHolder.dateText.setText(MRes.getResString(getContext(), "add"));
        } else {
            // The duration is treated as seconds and split into minutes and seconds. For example,
            // 125 gives 2 and 5, shown as "02:05". Minutes are not capped at 59, so 3725 shows
            // "62:05".
            viewHolder.dateText.setText(String.format("%02d:%02d", calllog.getDuration()/60, calllog.getDuration()%60));
        }
    }
    
    /**
     * Unlike bindConversationItem, this version shows no avatar or unread badge. It marks unread
     * threads by bold text only.
     */
    public void bindConversation(IBackupBean bean) {
        if (bean == null) {
            return;
        }
        
        setBean(bean);

        ConversationBean conversation = (ConversationBean)bean;
        viewHolder.specIcon.setVisibility(View.VISIBLE);
        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        viewHolder.msgItem.setVisibility(View.GONE);
        
        viewHolder.changeIcon.setVisibility(View.GONE);
        viewHolder.fixIcon.setVisibility(View.GONE);
        ContactList recipients = conversation.getRecipients();
        
        // When the formatted date is empty, dateText is hidden rather than left showing the
        // previous row's date.
        final String dateStr = TimestampUtils.getTimeString(getContext(), conversation.getDate(), null);
        if (!TextUtils.isEmpty(dateStr)) {
            viewHolder.dateText.setText(dateStr);
            viewHolder.dateText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dateText.setVisibility(View.GONE);
        }
        
        // Only the first recipient's title is shown. The message count is added only when there is
        // more than one message, so a count of 4 appends " (4) " with spaces on both sides.
        StringBuffer addrBuf = new StringBuffer();
        if (recipients != null && recipients.size() > 0) {
            Contact contact = recipients.get(0);
            if (contact != null) {
                addrBuf.append(contact.getBTitle());
            }
        }
        if (conversation.getMsgCount()>1) {
            addrBuf.append(" ("+conversation.getMsgCount()+") ");
        }
        
        // A value of zero or below counts as unread. Fake bold is a flag on the TextView's paint,
        // so both branches must set it or a reused view would keep the last row's style.
        if (conversation.isRead() <= 0) {
            viewHolder.line1Text.getPaint().setFakeBoldText(true);
        } else {
            viewHolder.line1Text.getPaint().setFakeBoldText(false);
        }
        viewHolder.line1Text.setText(addrBuf.toString());
        viewHolder.line2Text.setText(conversation.getSnippet());
        // The snippet is kept to one line with marquee ellipsizing, so a long message never grows
        // the row.
        viewHolder.line2Text.setSingleLine();
        viewHolder.line2Text.setEllipsize(TextUtils.TruncateAt.MARQUEE);            
    }
    
    /**
     * Bookmark rows use fixIcon for the favicon and hide the checkbox after setting its state.
     */
    public void bindBookmark(IBackupBean bean) {
        if (bean == null) {
            return;
        }
        
        setBean(bean);
        
        viewHolder.specIcon.setVisibility(View.VISIBLE);
        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        viewHolder.msgItem.setVisibility(View.GONE);
        
        viewHolder.changeIcon.setVisibility(View.GONE);
        viewHolder.fixIcon.setVisibility(View.VISIBLE);
        BrowserBookmarkBean bookmark = (BrowserBookmarkBean) bean;
        
        Drawable defaultIcon = MRes.getResDraw(getContext(), "ic_browser_bookmark");
        
        // fixIcon is sized to the default bookmark drawable's intrinsic size, so decoded favicons
        // show at that same size. If the drawable cannot be loaded, the size is left unchanged.
        if (defaultIcon != null) {
            android.view.ViewGroup.LayoutParams lp = viewHolder.fixIcon.getLayoutParams();
            lp.width = defaultIcon.getIntrinsicWidth();
            lp.height= defaultIcon.getIntrinsicHeight();
            viewHolder.fixIcon.setLayoutParams(lp);
        }
        // The favicon bytes are decoded on every bind. decodeByteArray returns null for bytes it
        // cannot decode, and setImageBitmap(null) then leaves the icon empty.
        if (bookmark.getFavicon() != null && bookmark.getFavicon().length > 0) {
            Bitmap favicon = BitmapFactory.decodeByteArray(bookmark.getFavicon(), 0, bookmark.getFavicon().length);
            viewHolder.fixIcon.setImageBitmap(favicon);
        } else {
            viewHolder.fixIcon.setImageDrawable(defaultIcon);
        }
        viewHolder.line1Text.setText(bookmark.getBTitle());
        
        if (bookmark.getUrl() != null && bookmark.getUrl().length() > 0) {
            viewHolder.line2Text.setText(bookmark.getUrl());
        } else {
            viewHolder.line2Text.setText("");
        }
        
        // The visit count goes through a format string loaded from resources, so the resource text
        // must contain a placeholder that accepts the visits value.
        String visitsFormat = MRes.getResString(getContext(), "backup_visited_format");
        viewHolder.dateText.setText(String.format(visitsFormat, bookmark.getVisits()));
        // Any nonzero bookmark flag checks the box, although the next line hides it.
        viewHolder.checkBox.setChecked((bookmark.getBookmark() == 0) ? false : true);

        viewHolder.checkBox.setVisibility(View.GONE);
    }    

    /**
     * Bind联系人到控件.
     * @param context
     * @param holder
     * @param bean
     * @param filter
     * @param ifImportContact
     */
    public static void bindContactItem(Context context, ViewHolder holder, IBackupBean bean, String filter, boolean ifImportContact) {
        // Only when ifImportContact is true does this method set fixIcon's image. Otherwise the
        // icon keeps whatever image a previous bind put there.
        if (bean == null) {
            return;
        }
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.msgItem.setVisibility(View.GONE);
        
        ContactBean contactBean = (ContactBean) bean;
        
        // 显示照片
        if (ifImportContact) {
            if (contactBean.getPhoto() != null && contactBean.getPhoto().length > 0) {
                Bitmap photo = BitmapFactory.decodeByteArray(contactBean.getPhoto(), 0, contactBean.getPhoto().length);
                holder.fixIcon.setImageBitmap(photo);
            } else {
                holder.fixIcon.setImageDrawable(MRes.getResDraw(context, "ic_contact_unknown"));
            }
        }
        
        holder.changeIcon.setVisibility(View.GONE);
        holder.fixIcon.setVisibility(View.VISIBLE);
        // An empty title shows the "no name" string and skips highlighting. Otherwise the first
        // case-sensitive match of filter is painted red. For example, "Alice Smith" with filter
        // "Smith" gives start 6 and a span over offsets 6 to 11.
        if (!TextUtils.isEmpty(contactBean.getBTitle())) {
            SpannableString s = new SpannableString(contactBean.getBTitle());
            if (TextUtils.isEmpty(filter)) {
                holder.line1Text.setText(contactBean.getBTitle());
            } else {
                int start = contactBean.getBTitle().indexOf(filter);
                if (start!=-1) {
                    s.setSpan(new ForegroundColorSpan(Color.RED), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.line1Text.setText(s);
                } else {
                    holder.line1Text.setText(contactBean.getBTitle());
                }
            }
        } else {
            holder.line1Text.setText(MRes.getResString(context, "backup_contact_no_name"));
        }
        
        // 电话号码处理
        List<IBackupBean> phoneLists = contactBean.getPhoneList();
        List<IBackupBean> emailLists = contactBean.getMailList();
        
        if (phoneLists != null && phoneLists.size() > 0) {
            holder.line2Text.setText(phoneLists.get(0).getBTitle());
            
        } else if (emailLists != null && emailLists.size() > 0) {
            holder.line2Text.setText(emailLists.get(0).getBTitle());
        } else {
            holder.line2Text.setText("");
        }
    }

    public static void bindCallLogItem(Context context, ViewHolder holder, IBackupBean bean, String filter) {
        if (bean == null) {
            return;
        }
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.msgItem.setVisibility(View.GONE);
        
        CalllogBean calllogBean = (CalllogBean) bean;
        
        // calllog记录命令处理
        String callType = "ic_call_log_list_incoming_call";

        // Only incoming, outgoing and missed calls pick their own icon. Any other type, such as
        // 10, keeps the incoming icon set as the default above.
        switch(calllogBean.getType()) {
            case Calls.INCOMING_TYPE: callType = "ic_call_log_list_incoming_call"; break;
            case Calls.OUTGOING_TYPE: callType = "ic_call_log_list_outgoing_call"; break;
            case Calls.MISSED_TYPE: callType = "ic_call_log_list_missed_call"; break;
        }
        // The drawable id is resolved by name at runtime and passed straight to getDrawable, so
        // the named drawable must exist in the package.
        int callTypeId = MRes.getId(context, "drawable", callType);
        holder.changeIcon.setImageDrawable(context.getResources().getDrawable(callTypeId));
        holder.changeIcon.setVisibility(View.VISIBLE);
        holder.fixIcon.setVisibility(View.GONE);

        StringBuffer line1 = new StringBuffer();
        if (!TextUtils.isEmpty(calllogBean.getBTitle())) {
            line1.append(calllogBean.getBTitle());
        } else {
            line1.append(MRes.getResString(context, "backup_contact_unknown"));
        }
        
        if (calllogBean.getTotalCount() > 0) {
            line1.append("(" + calllogBean.getTotalCount() + ")");
        }
        // Match offsets come from the title alone. They line up with line1 because line1 starts
        // with the title, and any count suffix comes after it.
        SpannableString s = new SpannableString(line1.toString());
        if (TextUtils.isEmpty(filter)) {
            holder.line1Text.setText(line1.toString());
        } else {
            int start = calllogBean.getBTitle().indexOf(filter);
            if (start!=-1) {
                s.setSpan(new ForegroundColorSpan(Color.RED), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.line1Text.setText(s);
            } else {
                holder.line1Text.setText(line1.toString());
            }
        }

        if (calllogBean.getType() == 10 && calllogBean.getDuration() == -1) {
            // 类型10且时间长度为-1表示新增的通话记录
            holder.dateText.setText(MRes.getResString(context, "add"));
        } else {
            holder.dateText.setText(String.format("%02d:%02d", calllogBean.getDuration()/60, calllogBean.getDuration()%60));
        }
        
        String timeStr = TimestampUtils.getTimeState(context, calllogBean.getDate(), null);
        
        StringBuffer line2 = new StringBuffer();
        if (timeStr != null && timeStr.length()>0) {
            line2.append(timeStr);
        }
        holder.line2Text.setText(line2.toString());
    }
    
    /**
     * The filter parameter is not used here. Conversation rows are never highlighted.
     */
    public static void bindConversationItem(Context context, ViewHolder holder, IBackupBean bean, String filter) {
        if (bean == null) {
            return;
        }
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.msgItem.setVisibility(View.GONE);
        
        ConversationBean conversationBean = (ConversationBean)bean;
        ContactList conversationList = conversationBean.getRecipients();
        // 会话时间
        final String dateStr = TimestampUtils.getTimeString(context, conversationBean.getDate(), null);
        if (!TextUtils.isEmpty(dateStr)) {
            holder.dateText.setText(dateStr);
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        StringBuffer addrBuf = new StringBuffer();
        // The "unknown contact" drawable is the fallback passed to getAvatar for the first
        // recipient. A missing or null first recipient keeps this fallback.
        int resId = MRes.getId(context, "drawable", "ic_contact_unknown");
        
        Drawable icon = context.getResources().getDrawable(resId);
        if (conversationList != null && conversationList.size() > 0) {
            Contact contact = conversationList.get(0);
            if (contact != null) {
                icon = contact.getAvatar(context, icon);
                addrBuf.append(contact.getBTitle());
            }
        }

        if (conversationBean.getMsgCount()>1) {
            addrBuf.append(" ("+conversationBean.getMsgCount()+") ");
        }
        // fixIcon receives the avatar but is then set GONE. Read state is shown through changeIcon
        // and bold text instead.
        holder.fixIcon.setImageDrawable(icon);
        holder.fixIcon.setVisibility(View.GONE);
        
        // changeIcon is pinned to the unread drawable's intrinsic size. A read row uses INVISIBLE
        // rather than GONE, so it still reserves that space and titles line up across read and
        // unread rows.
        final int unreadResId = MRes.getId(context, "drawable", "ic_unread_msg");
        Drawable unreadDraw = context.getResources().getDrawable(unreadResId);
        holder.changeIcon.setMinimumWidth(unreadDraw.getIntrinsicWidth());
        holder.changeIcon.setMaxWidth(unreadDraw.getIntrinsicWidth());
        holder.changeIcon.setMinimumHeight(unreadDraw.getIntrinsicHeight());
        holder.changeIcon.setMaxHeight(unreadDraw.getIntrinsicHeight());
        if (conversationBean.isRead() <= 0) {
            holder.changeIcon.setImageResource(unreadResId);
            holder.changeIcon.setVisibility(View.VISIBLE);
            holder.line1Text.getPaint().setFakeBoldText(true);
        } else {
            holder.changeIcon.setVisibility(View.INVISIBLE);
            holder.line1Text.getPaint().setFakeBoldText(false);
        }
        holder.line1Text.setText(addrBuf.toString());
        holder.line2Text.setText(conversationBean.getSnippet());
        holder.line2Text.setSingleLine();
        holder.line2Text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    /**
     * Message rows use the bubble layout (msgItem) and hide the general row entirely, so only the
     * msg* holder fields are filled here.
     */
    public static void bindMessageItem(Context context, ViewHolder holder, IBackupBean bean, String filter) {
        if (bean == null) {
            return;
        }
        holder.itemLayout.setVisibility(View.GONE);
        holder.msgItem.setVisibility(View.VISIBLE);

        MessageBean messageBean = (MessageBean)bean;
        
        int bgId = MRes.getId(context, "drawable", "bg_inbox");
        // Sent, draft, outbox and failed messages use the sent bubble background. Every other
        // type, including received, keeps the inbox default.
        switch(messageBean.getType()) {
            case Sms.MESSAGE_TYPE_SENT:
            case Sms.MESSAGE_TYPE_DRAFT:
            case Sms.MESSAGE_TYPE_OUTBOX:
            case Sms.MESSAGE_TYPE_FAILED:
                bgId = MRes.getId(context, "drawable", "bg_sent"); break;
            default:
                break;
        }
        holder.msgBackground.setBackgroundResource(bgId);
        SpannableString s = new SpannableString(messageBean.getBTitle());
        if (TextUtils.isEmpty(filter)) {
            holder.msgText.setText(messageBean.getBTitle());
        } else {
            int start = messageBean.getBTitle().indexOf(filter);
            if (start!=-1) {
                s.setSpan(new ForegroundColorSpan(Color.RED), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.msgText.setText(s);
            } else {
                holder.msgText.setText(messageBean.getBTitle());
            }
        }
        
        // Passing the same time as both start and end makes formatDateRange print a single moment
        // with weekday, date, year and time.
        String dateStr = DateUtils.formatDateRange(context, messageBean.getDate(), messageBean.getDate(),
                DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_WEEKDAY|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_SHOW_DATE);
        holder.msgDate.setText(dateStr);
        
        // A new listener replaces the previous one on each bind. It makes ClickableSpans inside
        // the message text respond to taps without a movement method.
        holder.msgText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View widget, MotionEvent event) {
                TextView tv = (TextView) widget;
                CharSequence text = tv.getText();
                // Spans are read from a Spannable copy of the shown text, so plain CharSequence
                // text works too, and it then holds no ClickableSpans.
                Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                int action = event.getAction();

                if (action == MotionEvent.ACTION_MOVE
                        || action == MotionEvent.ACTION_UP) {
                    // The touch point is moved into text-layout coordinates by removing the
                    // padding and adding the scroll. For example, x=50 with 10 px left padding and
                    // no scroll gives x=40, which is then mapped to a line and a character offset.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    x -= tv.getTotalPaddingLeft();
                    y -= tv.getTotalPaddingTop();
                    x += tv.getScrollX();
                    y += tv.getScrollY();
                    Layout layout = tv.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);

                    // Over a link, a move or an up event is consumed, and only an up event fires
                    // the click. Down events and touches off a link return false, so normal touch
                    // handling still runs.
                    if (link != null && link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(tv);
                        }
                        return true;
                    }
                }
                return false;
            }

        });
    }
    
    /**
     * Deleted events get the gray app color and others get black, set explicitly so a reused row
     * does not keep the last color.
     */
    public static void bindCalendarItem(Context context, ViewHolder holder, IBackupBean bean, String filter) {
        if (bean == null) {
            return;
        }
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.msgItem.setVisibility(View.GONE);
                
        CalendarEventBean eventBean = (CalendarEventBean) bean;
        
        holder.changeIcon.setVisibility(View.GONE);
        holder.fixIcon.setVisibility(View.GONE);
        // 标题
        int grayColorId = MRes.getId(context, "color", "app_gray_color");
        int grayColor = context.getResources().getColor(grayColorId);
        SpannableString s = new SpannableString(eventBean.getBTitle());
        if (TextUtils.isEmpty(filter)) {
            holder.line1Text.setText(eventBean.getBTitle());
            if (eventBean.getDeleted() > 0) {
                holder.line1Text.setTextColor(grayColor); 
            } else {
                holder.line1Text.setTextColor(Color.BLACK);
            }
        } else {
            int start = eventBean.getBTitle().indexOf(filter);
            if (start!=-1) {
                s.setSpan(new ForegroundColorSpan(Color.RED), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.line1Text.setText(s);
            } else {
                holder.line1Text.setText(eventBean.getBTitle());
                if (eventBean.getDeleted() > 0) {
                    holder.line1Text.setTextColor(grayColor); 
                } else {
                    holder.line1Text.setTextColor(Color.BLACK);
                }
            }
        }
        // 时间
        int timeFlag;
        // All-day events show the date and weekday without a time, formatted in UTC so the day is
        // not shifted by the device time zone.
        if (eventBean.getAllDay() != 0) {
            timeFlag = DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_UTC;
        } else {
            timeFlag = DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_SHOW_TIME;
            // Timed events follow the user's 12-hour or 24-hour setting.
            if (DateFormat.is24HourFormat(context)) {
                timeFlag |= DateUtils.FORMAT_24HOUR;
            }
        }
        String timeStr = null;
        // An end time of zero or below shows only the start. Otherwise the start and end are shown
        // as a range.
        if (eventBean.getDtend() <= 0) {                
            timeStr = DateUtils.formatDateTime(context, eventBean.getDtstart(), 
                    timeFlag);
        } else {
            timeStr = DateUtils.formatDateRange(context, eventBean.getDtstart(), eventBean.getDtend(), 
                    timeFlag);
        }
        String description = eventBean.getDescription();
        if (description != null && description.length() > 0) {
            holder.line2Text.setText(description);
        } else if (timeStr != null && timeStr.length()>0) {
            holder.line2Text.setText(timeStr);
        } else {
            holder.line2Text.setText("");
        }
    }
    
    /**
     * The bookmark icon is sized and filled only through resource ids here, and the favicon is set
     * only when ifImportBookmark is true.
     */
    public static void bindBookmarkItem(Context context, ViewHolder holder, IBackupBean bean, String filter, boolean ifImportBookmark) {
        if (bean == null) {
            return;
        }
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.msgItem.setVisibility(View.GONE);
        
        BrowserBookmarkBean bookmarkBean = (BrowserBookmarkBean) bean;
        
        int bookmarkResId = MRes.getId(context, "drawable", "ic_browser_bookmark");
        // The size is applied only when MRes returns a positive id, and a non-positive id leaves
        // fixIcon's size unchanged.
        if (bookmarkResId > 0) {
            Drawable d = context.getResources().getDrawable(bookmarkResId);
            android.view.ViewGroup.LayoutParams lp = holder.fixIcon.getLayoutParams();
            lp.width = d.getIntrinsicWidth();
            lp.height= d.getIntrinsicHeight();
            holder.fixIcon.setLayoutParams(lp);
        }
        // 显示图标
        if (ifImportBookmark) {
            if (bookmarkBean.getFavicon() != null && bookmarkBean.getFavicon().length > 0) {
                Bitmap favicon = BitmapFactory.decodeByteArray(bookmarkBean.getFavicon(), 0, bookmarkBean.getFavicon().length);
                holder.fixIcon.setImageBitmap(favicon);
            } else {
                holder.fixIcon.setImageResource(bookmarkResId);
            }
        }
        
        holder.changeIcon.setVisibility(View.GONE);
        holder.fixIcon.setVisibility(View.VISIBLE);
        
        SpannableString s = new SpannableString(bookmarkBean.getBTitle());
        if (TextUtils.isEmpty(filter)) {
            holder.line1Text.setText(bookmarkBean.getBTitle());
        } else {
            int start = bookmarkBean.getBTitle().indexOf(filter);
            if (start!=-1) {
                s.setSpan(new ForegroundColorSpan(Color.RED), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.line1Text.setText(s);
            } else {
                holder.line1Text.setText(bookmarkBean.getBTitle());
            }
        }
        
        // 显示地址
        if (bookmarkBean.getUrl() != null && bookmarkBean.getUrl().length() > 0) {
            holder.line2Text.setText(bookmarkBean.getUrl());
        } else {
            holder.line2Text.setText("");
        }
        // This uses the same visit-count format as bindBookmark, loaded from resources on every
        // bind.
        String visitsFormat = MRes.getResString(context, "backup_visited_format");
        holder.dateText.setText(String.format(visitsFormat, bookmarkBean.getVisits()));
    }    
    
    public static void bindAlarmItem(Context context, ViewHolder holder, IBackupBean bean, String filter) {
        if (bean == null) {
            return;
        }
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.msgItem.setVisibility(View.GONE);
                
        AlarmBean alarmBean = (AlarmBean) bean;
        
        holder.changeIcon.setVisibility(View.GONE);
        holder.fixIcon.setVisibility(View.GONE);
        // 重复日期
        DaysOfWeekFormatter daysOfWeekFormatter = new DaysOfWeekFormatter();
        daysOfWeekFormatter.setDaysOfWeek(alarmBean.getDaysofweek());
        String daysOfWeekString = daysOfWeekFormatter.format(context, true);
        if (daysOfWeekString != null && daysOfWeekString.length()>0) {
            holder.line1Text.setText(daysOfWeekString);
        } else {
            holder.line1Text.setText("");
        }
        // 时间
        String timeStr = 
                new StringBuilder().append(String.format("%02d", alarmBean.getHour())).append(":" )
                .append(String.format("%02d", alarmBean.getMinutes())).toString();
        SpannableString s = new SpannableString(timeStr);
        if (TextUtils.isEmpty(filter)) {
            holder.line2Text.setText(timeStr);
        } else {
            int start = alarmBean.getBTitle().indexOf(filter);
            if (start!=-1) {
                s.setSpan(new ForegroundColorSpan(Color.RED), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.line2Text.setText(s);
            } else {
                holder.line2Text.setText(timeStr);
            }
        }
    }    
    
    /**
     * The row's visibility is switched before the null check. A null bean therefore still shows
     * the general row with the previous contents.
     */
    public static void bindAppItem(Context context, ViewHolder holder, IBackupBean bean, String filter, boolean ifImportApp) {
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.msgItem.setVisibility(View.GONE);
        
        if (bean == null) {
            return;
        }
        
        AppsBean appBean = (AppsBean) bean;
        
        // 显示图片
        if (ifImportApp && (appBean.getIcon() != null && appBean.getIcon().length > 0)) {
            Bitmap icon = BitmapFactory.decodeByteArray(appBean.getIcon(), 0, appBean.getIcon().length);
            holder.fixIcon.setImageBitmap(icon);
        } else if (appBean.getDraw()!=null){
            holder.fixIcon.setImageDrawable(appBean.getDraw());
        } else {
            holder.fixIcon.setImageDrawable(MRes.getResDraw(context, "ic_app_installer"));
        }
        
        holder.changeIcon.setVisibility(View.GONE);
        holder.fixIcon.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(appBean.getBTitle())) {
            SpannableString s = new SpannableString(appBean.getBTitle());
            if (TextUtils.isEmpty(filter)) {
                holder.line1Text.setText(appBean.getBTitle());
            } else {
                int start = appBean.getBTitle().indexOf(filter);
                if (start!=-1) {
                    s.setSpan(new ForegroundColorSpan(Color.RED), start, start + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.line1Text.setText(s);
                } else {
                    holder.line1Text.setText(appBean.getBTitle());
                }
            }
        }
        
        // 显示App使用次数
        if (appBean.getCount() > 0) {
            StringBuffer countBuilder = new StringBuffer();
            countBuilder.append(ShareHelper.formatCount(context, appBean.getCount())).append(MRes.getResString(context, "backup_apps_use_count"));
            holder.line1NoteText.setText(countBuilder.toString());
        } else {
            if (appBean.getVersion() != null && appBean.getVersion().length() > 0) {
                holder.line1NoteText.setText(appBean.getVersion());
            } else {
                holder.line1NoteText.setText("");
            }
        }
        
        StringBuffer buff = new StringBuffer();
        buff.append(appBean.getPackages()).append(" ^ ");
        buff.append(FileUtils.FormetFileSize(appBean.getFileSize()));
        
        holder.line2Text.setText(buff.toString());
    }
    
    
    /**
     * A plain holder whose public fields are filled by createViewHolder. A field is null when its
     * id is absent from the inflated layout.
     */
    public static class ViewHolder {
        public RelativeLayout   itemLayout;
        public ImageView    specIcon;
        public ImageView    changeIcon;
        public ImageView    fixIcon; 
        public ImageView    arrowIcon;
        public CheckBox     checkBox;
        public Button       button;
        public TextView     line1Text;
        public TextView     line1NoteText;
        public TextView     line2Text;
        public TextView     dateText;
        public LinearLayout endLayout;
        
        /**
         * These fields belong to the message bubble, which only bindMessageItem fills and shows.
         */
        public View         msgItem;
        public View         msgBackground;
        public CheckBox     msgCheck;
        public TextView     msgText;
        public TextView     msgDate;
    }
}
