/*
 * Holds the NewsItem entries that ApiClient.news refills.
 */
package unnamed;

import java.util.Vector;

/**
 * 消息列表
 */
public final class NewsList {

    public Vector items;

    /**
     * 构造函数
     */
    public NewsList() {
	items = new Vector();
    }

}
