/*
 * One news entry, filled from the news reply.
 */
package unnamed;

/**
 * 提醒项目
 */
public final class NewsItem {


	public String friendUid;


	public String friendName;


	public int type;


	public String intro;


	public String createTime;
}
