/*
 * Part of the stand-in for the app's HTTP server (see StubServer): the cloud backup endpoints (/api/Cloud*,
 * /api/Market/GetAppList). Records are stored per user and tagged with the device; lists and counts cover all
 * of the user's records. The item kinds differ mostly by their fields, so they are built from one table.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.StubServer.err;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

final class Cloud {

    private static final int ERR_TOKEN = 2101;
    private static final int ERR_NOT_FOUND = 404;

    /** Kinds GetCloudCount reports, under their kind names. */
    private static final String[] COUNTED = { "contact", "calllog", "message", "conv", "calendar", "event",
            "bookmark", "search", "alarm", "apps" };

    /**
     * The fields of each kind taken from the form: "name" numeric (a JSON number; "true"/"false" become 1/0),
     * "name:s" text, "name:a" a JSON array text; "key=param" stores the param under another key.
     */
    private static final Map<String, String[]> FIELDS = new HashMap<String, String[]>();

    static {
        FIELDS.put("group", "title:s notes:s visible favorites".split(" "));
        FIELDS.put("contact", ("display_name:s photo_url:s has_phone_number times_contacted starred custom_ringtone:s "
                + "send_to_voicemail last_time_contacted date account:a grp:a phone:a email:a im:a nick:a note:a org:a "
                + "event:a relation:a struname:a postal:a web:a").split(" "));
        FIELDS.put("message", ("thread_id address:s subject:s body:s is_read=read type status protocol reply_path_present "
                + "service_center locked person seen advanced_seen marker source timed date_sent out_time date deleted")
                .split(" "));
        FIELDS.put("conv", "thread_id snippet:s snippet_cs has_attach has_read type error msg_count date recipient_ids:a"
                .split(" "));
        FIELDS.put("calllog", "number:s type date duration".split(" "));
        FIELDS.put("calendar", "display_name:s".split(" "));
        FIELDS.put("event", "calendar_id title:s dtstart".split(" "));
        FIELDS.put("bookmark", "url:s title:s visits date created bookmark".split(" "));
        FIELDS.put("search", "search:s date".split(" "));
        FIELDS.put("alarm", "hour minutes daysofweek alarmtime enabled vibrate message:s alert:s".split(" "));
        FIELDS.put("apps", "name:s packages:s version:s file_size icon_path:s".split(" "));
    }

    private final StubServer s;

    Cloud(StubServer s) {
        this.s = s;
    }

    // ---------------------------------------------------------------------------------------------- records

    /** The stored object of a kind from the form: the "data" object, with the explicit fields written over it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> build(String kind, StubServer.Req r) {
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        Object data = Json.parse(r.p("data"));
        if (data instanceof Map) {
            o.putAll((Map<String, Object>) data);
        }
        for (String f : FIELDS.get(kind)) {
            String type = f.contains(":") ? f.substring(f.indexOf(':') + 1) : "";
            String key = f.contains(":") ? f.substring(0, f.indexOf(':')) : f;
            String param = key.contains("=") ? key.substring(key.indexOf('=') + 1) : key;
            key = key.contains("=") ? key.substring(0, key.indexOf('=')) : key;
            String v = r.p(param);
            if (type.equals("a")) {
                if (v != null) {
                    Object a = Json.parse(v);
                    o.put(key, a != null ? a : v);
                }
            } else if (v == null) {
                if (!o.containsKey(key)) {
                    o.put(key, type.equals("s") ? "" : (Object) 0L);
                }
            } else {
                o.put(key, type.equals("s") ? v : number(v));
            }
        }
        return o;
    }

    private static Object number(String v) {
        if (v.equals("true") || v.equals("false")) {
            return v.equals("true") ? 1L : 0L;
        }
        Object n = Json.parse(v.trim());
        return n instanceof Number ? n : v;
    }

    private StubServer.Rec add(String kind, long u, StubServer.Req r) {
        return s.add(kind, u, r.p("device"), build(kind, r));
    }

    /** The user's records of a kind passing the filter (null = all), in the order of the comparator (null = stored). */
    private List<StubServer.Rec> q(String kind, long u, Predicate<Map<String, Object>> f, Comparator<Map<String, Object>> c) {
        List<StubServer.Rec> out = new ArrayList<StubServer.Rec>();
        for (StubServer.Rec x : s.recs(kind)) {
            if ((u < 0 || x.user == u) && (f == null || f.test(x.o))) {
                out.add(x);
            }
        }
        if (c != null) {
            Collections.sort(out, (a, b) -> {
                int d = c.compare(a.o, b.o);
                return d != 0 ? d : Long.compare(a.id(), b.id());
            });
        }
        return out;
    }

    private static List<Map<String, Object>> objs(List<StubServer.Rec> l) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (StubServer.Rec x : l) {
            out.add(x.o);
        }
        return out;
    }

    /** Ascending by the fields: numbers by value, text by String.compareTo (null as ""). */
    private static Comparator<Map<String, Object>> by(String... fields) {
        return (a, b) -> {
            for (String f : fields) {
                Object x = a.get(f);
                Object y = b.get(f);
                int d = x instanceof Number && y instanceof Number
                        ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : str(x).compareTo(str(y));
                if (d != 0) {
                    return d;
                }
            }
            return 0;
        };
    }

    private static Comparator<Map<String, Object>> desc(String field) {
        return by(field).reversed();
    }

    /** True when the search key is empty or some field (or an array item value of it) contains it. */
    private static Predicate<Map<String, Object>> search(StubServer.Req r, String... fields) {
        String key = r.p("search_key");
        return o -> {
            if (key == null || key.isEmpty()) {
                return true;
            }
            for (String f : fields) {
                for (String v : values(o.get(f))) {
                    if (v.contains(key)) {
                        return true;
                    }
                }
            }
            return false;
        };
    }

    /** The text values of a field: itself, or every scalar value of the objects in an array. */
    @SuppressWarnings("unchecked")
    private static List<String> values(Object v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof List) {
            for (Object item : (List<Object>) v) {
                if (item instanceof Map) {
                    for (Object x : ((Map<String, Object>) item).values()) {
                        if (x != null && !(x instanceof Map) && !(x instanceof List)) {
                            out.add(x.toString());
                        }
                    }
                } else if (item != null) {
                    out.add(item.toString());
                }
            }
        } else if (v != null) {
            out.add(v.toString());
        }
        return out;
    }

    private static Predicate<Map<String, Object>> after(StubServer.Req r, String field) {
        long last = r.l("last_date", -1);
        return o -> last <= 0 || num(o.get(field)) > last;
    }

    private static Predicate<Map<String, Object>> eq(String field, long value) {
        return o -> num(o.get(field)) == value;
    }

    /** The ids (or other values) of a JSON array param such as "[3,7]" or ["555","556"]. */
    @SuppressWarnings("unchecked")
    private static Set<String> arr(StubServer.Req r, String key) {
        Set<String> out = new HashSet<String>();
        Object a = Json.parse(r.p(key));
        if (a instanceof List) {
            for (Object x : (List<Object>) a) {
                out.add(x instanceof Number ? String.valueOf(((Number) x).longValue()) : str(x));
            }
        }
        return out;
    }

    private int delete(String kind, long u, Predicate<StubServer.Rec> f) {
        int n = 0;
        for (Iterator<StubServer.Rec> it = s.recs(kind).iterator(); it.hasNext(); ) {
            StubServer.Rec x = it.next();
            if (x.user == u && f.test(x)) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    private int deleteIds(String kind, long u, Set<String> ids) {
        return delete(kind, u, x -> ids.contains(String.valueOf(x.id())));
    }

    private static Map<String, Object> flat(Map<String, Object> o) {
        Map<String, Object> m = ok();
        m.putAll(o);
        return m;
    }

    private Object detail(String kind, long u, StubServer.Req r) {
        StubServer.Rec x = s.find(kind, u, r.l("id", -1));
        return x == null ? err(ERR_NOT_FOUND, "not found") : flat(x.o);
    }

    /** Digits with a leading "+" kept, for comparing phone numbers. */
    private static String phone(String v) {
        String d = v.replaceAll("[^0-9]", "");
        return v.trim().startsWith("+") ? "+" + d : d;
    }

    /** A copy of the latest call of the number with most calls among these, with total_count and summed duration. */
    private static Map<String, Object> topNumber(List<StubServer.Rec> calls) {
        Map<String, List<StubServer.Rec>> byNumber = new LinkedHashMap<String, List<StubServer.Rec>>();
        for (StubServer.Rec x : calls) {
            String n = str(x.o.get("number"));
            if (!byNumber.containsKey(n)) {
                byNumber.put(n, new ArrayList<StubServer.Rec>());
            }
            byNumber.get(n).add(x);
        }
        List<StubServer.Rec> best = null;
        for (List<StubServer.Rec> l : byNumber.values()) {
            if (best == null || l.size() > best.size()) {
                best = l;
            }
        }
        if (best == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>(latest(best));
        long sum = 0;
        for (StubServer.Rec x : best) {
            sum += num(x.o.get("duration"));
        }
        m.put("total_count", (long) best.size());
        m.put("duration", sum);
        return m;
    }

    private static Map<String, Object> latest(List<StubServer.Rec> l) {
        Map<String, Object> m = null;
        for (StubServer.Rec x : l) {
            if (m == null || num(x.o.get("date")) > num(m.get("date"))) {
                m = x.o;
            }
        }
        return m;
    }

    /** Conversation of the user with most stored messages of that type (0 = any); null when no such message. */
    private Map<String, Object> convWithMost(long u, int type) {
        Map<Long, Integer> counts = new HashMap<Long, Integer>();
        for (StubServer.Rec m : q("message", u, type == 0 ? null : eq("type", type), null)) {
            long t = num(m.o.get("thread_id"));
            counts.put(t, (counts.containsKey(t) ? counts.get(t) : 0) + 1);
        }
        Map<String, Object> best = null;
        int most = 0;
        for (StubServer.Rec c : q("conv", u, null, null)) {
            Integer n = counts.get(num(c.o.get("thread_id")));
            if (n != null && n > most) {
                most = n;
                best = c.o;
            }
        }
        return best;
    }

    /** The thread's conversations take count, snippet and date from its remaining messages; without any they go. */
    private void followMessages(long u, long thread) {
        List<StubServer.Rec> left = q("message", u, eq("thread_id", thread), null);
        if (left.isEmpty()) {
            delete("conv", u, x -> num(x.o.get("thread_id")) == thread);
            return;
        }
        Map<String, Object> last = latest(left);
        for (StubServer.Rec c : q("conv", u, eq("thread_id", thread), null)) {
            c.o.put("msg_count", (long) left.size());
            c.o.put("snippet", str(last.get("body")));
            c.o.put("date", num(last.get("date")));
        }
    }

    private static void putIf(Map<String, Object> m, String key, Object v) {
        if (v != null) {
            m.put(key, v);
        }
    }

    // ---------------------------------------------------------------------------------------------- routes

    Object route(StubServer.Req r) {
        String path = r.path;
        int slash = path.lastIndexOf('/');
        String call = path.substring(5, slash) + "/" + path.substring(slash + 1);
        // api.CloudAPI.getCloudCount (the admin count screen) posts the count path without the common params; it is
        // known by its session cookie and counts the records of all users.
        boolean allUsers = call.equals("Cloud/GetCloudCount") && r.p("token") == null && r.p("app_key") == null;
        if (!allUsers && (!StubServer.TOKEN.equals(r.p("token")) || !StubServer.APP_KEY.equals(r.p("app_key")))) {
            return err(ERR_TOKEN, "invalid token or app key");
        }
        long u = s.userOf(r);
        if (u < 0 && !call.startsWith("Market/")) {
            return err(StubServer.ERR_NO_USER, "not logged in");
        }
        switch (call) {
            case "Cloud/GetCloudCount": {
                Map<String, Object> m = ok();
                for (String kind : COUNTED) {
                    m.put(kind, (long) q(kind, allUsers ? -1 : u, null, null).size());
                }
                return m;
            }
            // ------------------------------------------------------------------ contacts and groups
            case "CloudContact/GetGroupAndContactCount":
                return ok("group", q("group", u, null, null).size(), "contact", q("contact", u, null, null).size());
            case "CloudContact/GetGroupListAll": {
                List<StubServer.Rec> l = q("group", u, null, by("title"));
                return ok("count", l.isEmpty() ? 0 : 1, "page", 1, "result_list", objs(l));
            }
            case "CloudContact/AddGroup":
                return ok("id", add("group", u, r).id());
            case "CloudContact/UpdateGroup":
            case "CloudContact/UpdateContact": {
                String kind = call.endsWith("Group") ? "group" : "contact";
                StubServer.Rec x = s.find(kind, u, r.l("id", -1));
                if (x == null) {
                    return err(ERR_NOT_FOUND, "not found");
                }
                Map<String, Object> o = build(kind, r);
                if (r.p("photo_url_new") != null) {
                    o.put("photo_url", r.p("photo_url_new"));
                }
                o.put("id", x.id());
                x.o.clear();
                x.o.put("id", o.remove("id"));
                x.o.putAll(o);
                Set<String> merged = arr(r, "del_id_arr");
                merged.remove(String.valueOf(x.id()));
                deleteIds(kind, u, merged);
                return ok("id", x.id());
            }
            case "CloudContact/GetContactBackupList":
                return StubServer.page(r, objs(q("contact", u, after(r, "date"), by("display_name"))));
            case "CloudContact/GetContactList":
                return StubServer.page(r, objs(q("contact", u, search(r, "display_name", "phone"), by("display_name"))));
            case "CloudContact/GetContactDetail":
                return detail("contact", u, r);
            case "CloudContact/GetContactDetailByNumber": {
                String n = phone(str(r.p("number")));
                for (StubServer.Rec x : q("contact", u, null, null)) {
                    for (String v : values(x.o.get("phone"))) {
                        if (!n.isEmpty() && phone(v).equals(n)) {
                            return flat(x.o);
                        }
                    }
                }
                return err(ERR_NOT_FOUND, "no contact with this number");
            }
            case "CloudContact/AddContact":
                return ok("id", add("contact", u, r).id());
            case "CloudContact/DeleteContact":
                return ok("deleted", deleteIds("contact", u, Collections.singleton(String.valueOf(r.l("id", -1)))));
            case "CloudContact/BatchDeleteContact":
                return ok("deleted", deleteIds("contact", u, arr(r, "id_arr")));
            // ------------------------------------------------------------------ messages and conversations
            case "CloudMessage/GetCount": {
                long type = r.l("type", 0);
                return ok("total", q("message", u, type == 0 ? null : eq("type", type), null).size());
            }
            case "CloudMessage/GetBackupList":
                return StubServer.page(r, objs(q("message", u, after(r, "date"), by("date"))));
            case "CloudMessage/GetListByThread":
                return StubServer.page(r, objs(q("message", u, eq("thread_id", r.l("thread_id", -1)), by("date"))));
            case "CloudMessage/GetDetail":
                return detail("message", u, r);
            case "CloudMessage/Add":
                return ok("id", add("message", u, r).id());
            case "CloudMessage/BatchDelete": {
                Set<String> ids = arr(r, "id_arr");
                long thread = r.l("thread_id", -1);
                int deleted = delete("message", u,
                        x -> num(x.o.get("thread_id")) == thread && ids.contains(String.valueOf(x.id())));
                followMessages(u, thread);
                return ok("deleted", deleted);
            }
            case "CloudMessage/GetBackupConvList":
                return StubServer.page(r, objs(q("conv", u, after(r, "date"), by("date"))));
            case "CloudMessage/GetConvList":
                return StubServer.page(r, objs(q("conv", u, search(r, "snippet", "recipient_ids"), desc("date"))));
            case "CloudMessage/AddConv":
            case "CloudMessage/UpdateConv": {
                long thread = r.l("thread_id", -1);
                String device = str(r.p("device"));
                for (StubServer.Rec x : q("conv", u, eq("thread_id", thread), null)) {
                    if (x.device.equals(device)) {
                        Map<String, Object> o = build("conv", r);
                        o.put("id", x.id());
                        x.o.putAll(o);
                        return ok("id", x.id());
                    }
                }
                return ok("id", add("conv", u, r).id());
            }
            case "CloudMessage/BatchDeleteConv": {
                Set<String> threads = arr(r, "thread_arr");
                delete("message", u, x -> threads.contains(String.valueOf(num(x.o.get("thread_id")))));
                return ok("deleted", delete("conv", u, x -> threads.contains(String.valueOf(num(x.o.get("thread_id"))))));
            }
            case "CloudMessage/GetStatisticCount": {
                long thread = r.l("thread_id", -1);
                int[] n = new int[6];
                for (StubServer.Rec x : q("message", u, eq("thread_id", thread), null)) {
                    long type = num(x.o.get("type"));
                    n[0]++;
                    if (type > 0 && type < n.length) {
                        n[(int) type]++;
                    }
                }
                return ok("total", n[0], "sent", n[2], "in", n[1], "failed", n[5]);
            }
            case "CloudMessage/GetContactGroup": {
                Map<String, Object> m = ok();
                putIf(m, "conv_max", convWithMost(u, 0));
                List<StubServer.Rec> convs = q("conv", u, null, desc("date"));
                putIf(m, "conv_last", convs.isEmpty() ? null : convs.get(0).o);
                putIf(m, "max_in", convWithMost(u, 1));
                putIf(m, "max_sent", convWithMost(u, 2));
                return m;
            }
            // ------------------------------------------------------------------ call logs
            case "CloudCallLog/GetList": {
                String key = r.p("search_key");
                if (r.l("type", 1) == 2) {
                    return StubServer.page(r, objs(q("calllog", u, o -> str(o.get("number")).equals(str(key)),
                            desc("date"))));
                }
                Map<String, List<StubServer.Rec>> byNumber = new LinkedHashMap<String, List<StubServer.Rec>>();
                for (StubServer.Rec x : q("calllog", u, search(r, "number"), null)) {
                    String n = str(x.o.get("number"));
                    if (!byNumber.containsKey(n)) {
                        byNumber.put(n, new ArrayList<StubServer.Rec>());
                    }
                    byNumber.get(n).add(x);
                }
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (List<StubServer.Rec> l : byNumber.values()) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>(latest(l));
                    m.put("total_count", (long) l.size());
                    rows.add(m);
                }
                Collections.sort(rows, desc("date"));
                return StubServer.page(r, rows);
            }
            case "CloudCallLog/GetBackupList":
                return StubServer.page(r, objs(q("calllog", u, after(r, "date"), by("date"))));
            case "CloudCallLog/Add":
                return ok("id", add("calllog", u, r).id());
            case "CloudCallLog/BatchDelete":
                return ok("deleted", deleteIds("calllog", u, arr(r, "id_arr")));
            case "CloudCallLog/DeleteByNumber": {
                Set<String> numbers = arr(r, "number_arr");
                return ok("deleted", delete("calllog", u, x -> numbers.contains(str(x.o.get("number")))));
            }
            case "CloudCallLog/GetCountByNumber":
            case "CloudCallLog/GetDurationByNumber": {
                boolean count = call.endsWith("CountByNumber");
                long[] n = new long[4];
                for (StubServer.Rec x : q("calllog", u, o -> str(o.get("number")).equals(str(r.p("number"))), null)) {
                    long type = num(x.o.get("type"));
                    long v = count ? 1 : num(x.o.get("duration"));
                    n[0] += v;
                    if (type > 0 && type < n.length) {
                        n[(int) type] += v;
                    }
                }
                Map<String, Object> m = ok("total", n[0], "out", n[2], "in", n[1]);
                if (count) {
                    m.put("missed", n[3]);
                }
                return m;
            }
            case "CloudCallLog/GetStatistic": {
                Map<String, Object> m = ok();
                List<StubServer.Rec> all = q("calllog", u, null, null);
                putIf(m, "call_max", topNumber(all));
                putIf(m, "max_out", topNumber(q("calllog", u, eq("type", 2), null)));
                putIf(m, "max_in", topNumber(q("calllog", u, eq("type", 1), null)));
                putIf(m, "call_last", all.isEmpty() ? null : latest(all));
                return m;
            }
            // ------------------------------------------------------------------ calendars and events
            case "CloudCalendar/GetCalendarList": {
                List<StubServer.Rec> l = q("calendar", u, search(r, "display_name"), by("display_name"));
                return ok("count", l.isEmpty() ? 0 : 1, "page", 1, "result_list", objs(l));
            }
            case "CloudCalendar/GetCalendar":
                return detail("calendar", u, r);
            case "CloudCalendar/GetEventList": {
                long cal = r.l("calendar_id", -1);
                Predicate<Map<String, Object>> f = search(r, "title");
                return StubServer.page(r, objs(q("event", u, cal > 0 ? f.and(eq("calendar_id", cal)) : f, desc("dtstart"))));
            }
            case "CloudCalendar/GetEventBackupList":
                return StubServer.page(r, objs(q("event", u, null, by("dtstart"))));
            case "CloudCalendar/AddCalendar":
                return ok("id", add("calendar", u, r).id());
            case "CloudCalendar/AddEvent":
                return ok("id", add("event", u, r).id());
            case "CloudCalendar/DeleteEvent":
                return ok("deleted", deleteIds("event", u, Collections.singleton(String.valueOf(r.l("id", -1)))));
            case "CloudCalendar/BatchDeleteEvent":
                return ok("deleted", deleteIds("event", u, arr(r, "id_arr")));
            // ------------------------------------------------------------------ bookmarks and searches
            case "CloudBookmark/GetList":
                return StubServer.page(r, objs(q("bookmark", u, search(r, "title", "url"), desc("date"))));
            case "CloudBookmark/GetBackupList":
                return StubServer.page(r, objs(q("bookmark", u, null, by("url"))));
            case "CloudBookmark/Add":
                return ok("id", add("bookmark", u, r).id());
            case "CloudBookmark/Delete":
                return ok("deleted", deleteIds("bookmark", u, Collections.singleton(String.valueOf(r.l("id", -1)))));
            case "CloudBookmark/BatchDelete":
                return ok("deleted", deleteIds("bookmark", u, arr(r, "id_arr")));
            case "CloudBookmark/GetSearchBackupList":
                return StubServer.page(r, objs(q("search", u, null, by("date"))));
            case "CloudBookmark/AddSearch":
                return ok("id", add("search", u, r).id());
            case "CloudStatistic/GetStatistic": {
                Map<String, Object> m = ok();
                List<StubServer.Rec> visits = q("bookmark", u, null, desc("visits"));
                List<StubServer.Rec> dates = q("bookmark", u, null, desc("date"));
                putIf(m, "max", visits.isEmpty() ? null : visits.get(0).o);
                putIf(m, "last", dates.isEmpty() ? null : dates.get(0).o);
                return m;
            }
            // ------------------------------------------------------------------ alarms, apps, market
            case "CloudAlarm/GetList":
                return StubServer.page(r, objs(q("alarm", u, search(r, "message"), by("hour", "minutes"))));
            case "CloudAlarm/Add":
                return ok("id", add("alarm", u, r).id());
            case "CloudApp/GetList":
                return StubServer.page(r, objs(q("apps", u, search(r, "name"), by("name"))));
            case "CloudApp/Add": {
                for (StubServer.Rec x : q("apps", u, o -> str(o.get("packages")).equals(str(r.p("packages"))), null)) {
                    Map<String, Object> o = build("apps", r);
                    o.put("id", x.id());
                    x.o.putAll(o);
                    return ok("id", x.id());
                }
                return ok("id", add("apps", u, r).id());
            }
            case "CloudApp/BatchDelete":
                return ok("deleted", deleteIds("apps", u, arr(r, "id_arr")));
            case "Market/GetAppList":
                return StubServer.page(r, objs(q("market", -1, eq("category", r.l("category", 0)), null)));
            default:
                return null;
        }
    }
}
