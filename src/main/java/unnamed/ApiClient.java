/*
 * Talks to a JSON-over-HTTP service. Each request method builds a URL-encoded form, posts it
 * through the shared StringUtil to a path under the static baseUrl, and parses the reply with
 * ResponseParser. initLogin and refreshLogin store uid, verify and wapVerify when the reply's ret
 * is 1. The other methods take uid and verify as arguments, fill holders the caller supplies
 * (UserInfo, MessageTypeReader, NewsList, ItemList), and overwrite uid from the reply. Each
 * int-returning method yields the server's ret, or 0 when no request is made or the body is null,
 * empty or fails to parse; fetchIcon returns raw downloaded bytes instead.
 */
package unnamed;

import java.util.Vector;

public final class ApiClient {

    /**
     * Set from the reply's uid field by a login whose ret is 1, and by each of the other JSON
     * requests once parsing reaches that field.
     */
    public String uid;

    /**
     * Written only by initLogin and refreshLogin, and only when ret is 1; other replies leave the
     * previous value.
     */
    public String verify;

    /**
     * Written under the same rule as verify; refreshLogin sends its wapverify argument as the
     * verify form field.
     */
    public String wapVerify;

    /**
     * Static, so it is shared by every instance: each constructor overwrites it, and a second
     * ApiClient built with another URL also redirects the first one's requests.
     */
    public static String baseUrl;

    /**
     * Single transport for all requests; getHttpStatus, reset, getProgress and close all read or
     * drive its state.
     */
    public StringUtil http;

    public ApiClient(String url) {
        baseUrl = url;
        // The transport is created with the online-check URL, but every request below passes its
        // own full URL built from baseUrl.
        http = new StringUtil(new StringBuffer().append(baseUrl).append("/check/online.php").toString());
    }

    /**
     * Returns whatever status code the transport recorded for its most recent request.
     */
    public final int getHttpStatus() {
        return http.statusCode;
    }

    /**
     * Delegates to the transport's reset, which clears the state it keeps between requests.
     */
    public final void reset() {
        http.reset();
    }

    /** Percent of the photo sent by postPhoto. */
    public final int getProgress() {
        return http.progress;
    }

    /**
     * The email goes through StringUtil.encode and the password through StringUtil.escape; ctype
     * is sent unchanged. On ret 1 the three session fields are replaced from the reply.
     */
    public final int initLogin(String name, String clear, String ctype) {
        DataRecord data = new DataRecord();
        data.type = 1;
        data.form = "login=force&email=" + StringUtil.encode(name) + "&password=" + StringUtil.escape(clear) + "&ctype=" + ctype;
        data.contentType = "application/x-www-form-urlencoded";
        byte[] response;
        // A null or zero-length body is treated as failure and returns 0 without any parsing.
        if ((response = http.post(new StringBuffer().append(baseUrl).append("/login/login.php").toString(), data)) == null || response.length == 0) {
            return 0;
        }
        try {
            ResponseParser json = new ResponseParser(new String(response));
            int ret = json.getInt("ret");
            System.out.println("ret:" + ret);
            // Only ret 1 stores the session values; any other code is returned as is and leaves
            // the fields untouched.
            if (ret == 1) {
                this.uid = json.getString("uid");
                this.verify = json.getString("verify");
                this.wapVerify = json.getString("wapverify");
                System.out.println("uid:" + this.uid);
                return ret;
            } else {
                return ret;
            }
        } catch (Exception ex) {
            // Any exception while reading the reply also maps to 0, the same code as no reply, so
            // callers cannot tell the two cases apart.
            System.out.println("Parse initLogin result error:" + ex.toString());
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Same reply handling as initLogin, but with login=auto; uid and wapverify are placed in the
     * form without encoding.
     */
    public final int refreshLogin(String uid, String wapverify, String ctype) {
        DataRecord result = new DataRecord();
        result.type = 1;
        result.form = "login=auto&uid=" + uid + "&verify=" + wapverify + "&ctype=" + ctype;
        result.contentType = "application/x-www-form-urlencoded";
        byte[] response;
        if ((response = http.post(new StringBuffer().append(baseUrl).append("/login/login.php").toString(), result)) != null && response.length != 0) {
            try {
                ResponseParser json = new ResponseParser(new String(response));
                int ret = json.getInt("ret");
                System.out.println("ret:" + ret);
                if (ret == 1) {
                    this.uid = json.getString("uid");
                    this.verify = json.getString("verify");
                    this.wapVerify = json.getString("wapverify");
                    System.out.println("uid:" + this.uid);
                    return ret;
                } else {
                    return ret;
                }
            } catch (Exception ex) {
                System.out.println("Parse refreshLogin result error:" + ex.toString());
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Copies realname, logo and note into hi, then appends one NewsGroup per news entry, each
     * holding one ItemData per item. hi.items is never cleared here, so repeated calls on the same
     * hi accumulate groups.
     */
    public final int home(String uid, String wapverify, int n, UserInfo hi) {
        DataRecord result = new DataRecord();
        result.type = 1;
        result.form = "uid=" + uid + "&verify=" + wapverify + "&n=" + n;
        result.contentType = "application/x-www-form-urlencoded";
        byte[] response;
        if ((response = http.post(new StringBuffer().append(baseUrl).append("/home/index.php").toString(), result)) != null && response.length != 0) {
            try {
                ResponseParser json = new ResponseParser(new String(response));
                hi.realName = json.getString("realname");
                hi.logoUrl = json.getString("logo");
                hi.status = json.getString("note");
                json.getInt("n");
                ResponseList _news = json.getList("news");
                for (int _ni = 0; _ni < _news.size(); _ni++) {
                    NewsGroup group = new NewsGroup();
                    ResponseParser itemJson = _news.get(_ni);
                    itemJson.getString("fuid");
                    itemJson.getString("fname");
                    ResponseList _items = itemJson.getList("items");
                    for (int _nj = 0; _nj < _items.size(); _nj++) {
                        ResponseParser jsonJson = _items.get(_nj);
                        ItemData id = new ItemData();
                        jsonJson.getInt("ntype");
                        jsonJson.getString("intro");
                        jsonJson.getString("ctime");
                        group.items.addElement(id);
                    }
                    hi.items.addElement(group);
                }
                // ret is read only after the lists are parsed, so a failure inside the lists
                // returns 0 even when the server sent ret 1, leaving hi partly filled.
                int ret = json.getInt("ret");
                System.out.println("ret:" + ret);
                this.uid = json.getString("uid");
                if (ret == 1) {
                    return ret;
                } else {
                    return ret;
                }
            } catch (Exception ex) {
                System.out.println("Parse home result error:" + ex.toString());
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * A null tid omits the mtype field entirely; otherwise it is sent unencoded.
     */
    public final int message(String uid, String wapverify, String tid, MessageTypeReader mtr) {
        DataRecord result = new DataRecord();
        result.type = 1;
        if (tid == null) {
            result.form = "uid=" + uid + "&verify=" + wapverify;
        } else {
            result.form = "uid=" + uid + "&verify=" + wapverify + "&mtype=" + tid;
        }
        result.contentType = "application/x-www-form-urlencoded";
        byte[] response;
        if ((response = http.post(new StringBuffer().append(baseUrl).append("/msg/index.php").toString(), result)) != null && response.length != 0) {
            try {
                ResponseParser json = new ResponseParser(new String(response));
                json.getInt("n");
                // Clearing first means mtr holds only this reply's notices. If parsing fails
                // later, it keeps the entries added before the failure.
                mtr.items.removeAllElements();
                ResponseList _notices = json.getList("notices");
                for (int _ni = 0; _ni < _notices.size(); _ni++) {
                    IntPair t = new IntPair();
                    ResponseParser jsonJson = _notices.get(_ni);
                    // Each notice becomes an IntPair: mtype gives the type and n the count.
                    t.type = jsonJson.getInt("mtype");
                    t.count = jsonJson.getInt("n");
                    mtr.items.addElement(t);
                }
                int ret = json.getInt("ret");
                System.out.println("ret:" + ret);
                this.uid = json.getString("uid");
                if (ret == 1) {
                    return ret;
                } else {
                    return ret;
                }
            } catch (Exception ex) {
                System.out.println("Parse message result error:" + ex.toString());
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public final int updateStatus(String uid, String wapverify, String state) {
        DataRecord result = new DataRecord();
        result.type = 1;
        // Only the status text is encoded; uid and wapverify go in as given.
        result.form = "uid=" + uid + "&verify=" + wapverify + "&state=" + StringUtil.encode(state);
        result.contentType = "application/x-www-form-urlencoded";
        byte[] response;
        if ((response = http.post(new StringBuffer().append(baseUrl).append("/home/update_status.php").toString(), result)) != null && response.length != 0) {
            try {
                ResponseParser json = new ResponseParser(new String(response));
                int ret = json.getInt("ret");
                System.out.println("ret:" + ret);
                this.uid = json.getString("uid");
                if (ret == 1) {
                    return ret;
                } else {
                    return ret;
                }
            } catch (Exception ex) {
                System.out.println("Parse updaterstatus result error:" + ex.toString());
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Replaces nl.items with one NewsItem per entry of the reply's news list; flogo is read but
     * not kept.
     */
    public final int news(String uid, String wapverify, int n, NewsList nl) {
        DataRecord result = new DataRecord();
        result.type = 1;
        result.form = "uid=" + uid + "&verify=" + wapverify + "&n=" + n;
        result.contentType = "application/x-www-form-urlencoded";
        byte[] response;
        if ((response = http.post(new StringBuffer().append(baseUrl).append("/home/get_news.php").toString(), result)) != null && response.length != 0) {
            try {
                ResponseParser json = new ResponseParser(new String(response));
                json.getInt("n");
                nl.items.removeAllElements();
                ResponseList _news = json.getList("news");
                for (int _ni = 0; _ni < _news.size(); _ni++) {
                    NewsItem item = new NewsItem();
                    ResponseParser jsonJson = _news.get(_ni);
                    item.friendUid = jsonJson.getString("fuid");
                    item.friendName = jsonJson.getString("fname");
                    jsonJson.getString("flogo");
                    item.type = jsonJson.getInt("ntype");
                    item.intro = jsonJson.getString("intro");
                    item.createTime = jsonJson.getString("ctime");
                    nl.items.addElement(item);
                }
                int ret = json.getInt("ret");
                System.out.println("ret:" + ret);
                this.uid = json.getString("uid");
                if (ret == 1) {
                    return ret;
                } else {
                    return ret;
                }
            } catch (Exception ex) {
                System.out.println("Parse news result error:" + ex.toString());
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Replaces il.items with one FeedItem per entry of the reply's msgs list.
     */
    public final int inbox(String uid, String wapverify, int n, ItemList il) {
        DataRecord result = new DataRecord();
        result.type = 1;
        result.form = "uid=" + uid + "&verify=" + wapverify + "&n=" + n;
        result.contentType = "application/x-www-form-urlencoded";
        byte[] response;
        if ((response = http.post(new StringBuffer().append(baseUrl).append("/msg/inbox.php").toString(), result)) != null && response.length != 0) {
            try {
                ResponseParser json = new ResponseParser(new String(response));
                json.getInt("n");
                // Index i of friendUids pairs with index i of friendNames within the same entry.
                il.items.removeAllElements();
                ResponseList _msgs = json.getList("msgs");
                for (int _ni = 0; _ni < _msgs.size(); _ni++) {
                    FeedItem item = new FeedItem();
                    ResponseParser jsonJson = _msgs.get(_ni);
                    // The fuids list sets how many friends the entry has; its size also bounds the
                    // fnames loop below.
                    ResponseList _fuids = jsonJson.getList("fuids");
                    for (int _nj = 0; _nj < _fuids.size(); _nj++) {
                        item.friendUids.addElement(_fuids.getString(_nj));
                    }
                    ResponseList fToJson = jsonJson.getList("fnames");
                    // the names are counted by the uid list
                    for (int _ni2 = 0; _ni2 < _fuids.size(); _ni2++) {
                        item.friendNames.addElement(fToJson.getString(_ni2));
                    }
                    item.messageId = jsonJson.getString("mid");
                    item.logoUrl = jsonJson.getString("flogo");
                    jsonJson.getInt("msgnum");
                    jsonJson.getInt("unread");
                    // msgnum and unread are read but not stored.
                    item.messageType = jsonJson.getInt("mtype");
                    item.excerpt = jsonJson.getString("abscont");
                    item.createTime = jsonJson.getString("ctime");
                    il.items.addElement(item);
                }
                int ret = json.getInt("ret");
                System.out.println("ret:" + ret);
                this.uid = json.getString("uid");
                if (ret == 1) {
                    return ret;
                } else {
                    return ret;
                }
            } catch (Exception ex) {
                System.out.println("Parse inbox result error:" + ex.toString());
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public final int writeMessage(String uid, String wapverify, Vector friends, String msgid, String content) {
        DataRecord data = new DataRecord();
        data.type = 1;
        // With no recipients, 0 is returned before any request is sent.
        if (friends == null || friends.size() == 0) {
            return 0;
        }
        StringBuffer sb = new StringBuffer();
        // Joins recipients with commas, for example "11","22","33" gives "11,22,33". Only the
        // message text is encoded; the joined uids and msgid are sent as they are.
        for (int fi = 0; fi < friends.size(); fi++) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(friends.elementAt(fi));
        }
        data.form = "uid=" + uid + "&verify=" + wapverify + "&uids=" + sb.toString() + "&mid=" + msgid + "&msgcont=" + StringUtil.encode(content);
        data.contentType = "application/x-www-form-urlencoded";
        byte[] response;
        if ((response = http.post(new StringBuffer().append(baseUrl).append("/msg/post.php").toString(), data)) != null && response.length != 0) {
            try {
                ResponseParser json = new ResponseParser(new String(response));
                int ret = json.getInt("ret");
                System.out.println("ret:" + ret);
                this.uid = json.getString("uid");
                if (ret == 1) {
                    return ret;
                } else {
                    return ret;
                }
            } catch (Exception ex) {
                System.out.println("Parse writeMessage result error:" + ex.toString());
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public final int writeNote(String uid, String wapverify, int privacy, String note) {
        DataRecord result = new DataRecord();
        result.type = 1;
        // privacy goes out as its decimal value and the note text is encoded into reccont.
        result.form = "uid=" + uid + "&verify=" + wapverify + "&privacy=" + privacy + "&reccont=" + StringUtil.encode(note);
        result.contentType = "application/x-www-form-urlencoded";
        byte[] response;
        if ((response = http.post(new StringBuffer().append(baseUrl).append("/record/post.php").toString(), result)) != null && response.length != 0) {
            try {
                ResponseParser json = new ResponseParser(new String(response));
                int ret = json.getInt("ret");
                System.out.println("ret:" + ret);
                this.uid = json.getString("uid");
                if (ret == 1) {
                    return ret;
                } else {
                    return ret;
                }
            } catch (Exception ex) {
                System.out.println("Parse writeNote result error:" + ex.toString());
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public final int postPhoto(String uid, String wapverify, String title, String filename, byte[] jpgData) {
        DataRecord msg = new DataRecord();
        msg.type = 2;
        // title is encoded but filename is not.
        msg.form = "uid=" + uid + "&verify=" + wapverify + "&title=" + StringUtil.encode(title) + "&srcfilename=" + filename;
        msg.data = jpgData;
        msg.contentType = "multipart/form-data";
        byte[] response;
        // The form fields travel in the query string after '?', and the JPEG bytes form the
        // request body.
        if ((response = http.post(new StringBuffer().append(baseUrl).append("/photo/post.php").append('?').append(msg.form).toString(), jpgData)) != null && response.length != 0) {
            try {
                ResponseParser json = new ResponseParser(new String(response));
                int ret = json.getInt("ret");
                System.out.println("ret:" + ret);
                this.uid = json.getString("uid");
                if (ret == 1) {
                    return ret;
                } else {
                    return ret;
                }
            } catch (Exception ex) {
                System.out.println("Parse postPhoto result error:" + ex.toString());
                ex.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Downloads _url directly and returns the raw bytes, or null when the download yields nothing;
     * there is at most one retry.
     */
    public final byte[] fetchIcon(String uid, String wapverify, String _url) {
        DataRecord result = new DataRecord();
        result.type = 1;
        result.form = "uid=" + uid + "&verify=" + wapverify;
        result.contentType = "application/x-www-form-urlencoded";
        byte[] icon = null;
        icon = http.download(_url);
        if (icon == null) {
            System.out.println("Get icon null...");
        } else if (icon.length < 600 && icon.length > 500) {
            // a short WML page came back instead of the image: request it once more
            String returnStr = StringUtil.decode(icon, 0, icon.length);
            // The check runs only for bodies of 501 to 599 bytes, and a match at index 0 does not
            // count. The retried download is returned without checking, even if it is null or
            // another page.
            if (returnStr.indexOf("onenterforward") > 0) {
                System.out.println("WML received... Retry...");
                icon = http.download(_url);
            }
        }
        return icon;
    }

    /**
     * Delegates to the transport's close; further requests go through the same closed transport
     * object.
     */
    public final void close() {
        http.close();
    }

}
