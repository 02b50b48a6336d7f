package unnamed;

/**
 * URL prefixes for the 开心网 WAP pages used by the client.
 *
 *   [0] — comment/uindex.php
 *   [1] — comment/usend.php
 *   [2] — comment/index.php
 *   [3] — comment/send.php
 *   [4] — msg/sys.php
 *   [5] — msg/inbox.php
 *   [6] — record/list.php
 *   [7] — photo/albumlist.php
 *   [8] — diary/list.php
 *   [9] — home/
 */
public final class UrlConstants
{
    /** Array of URL prefixes indexed by feature type. */
    public static final String[] urls =
    {
        "http://wap.kaixin001.com/comment/uindex.php?verify=",
        "http://wap.kaixin001.com/comment/usend.php?verify=",
        "http://wap.kaixin001.com/comment/index.php?verify=",
        "http://wap.kaixin001.com/comment/send.php?verify=",
        "http://wap.kaixin001.com/msg/sys.php?verify=",
        "http://wap.kaixin001.com/msg/inbox.php?verify=",
        "http://wap.kaixin001.com/record/list.php?verify=",
        "http://wap.kaixin001.com/photo/albumlist.php?verify=",
        "http://wap.kaixin001.com/diary/list.php?verify=",
        "http://wap.kaixin001.com/home/?",
    };
}
