package net.calmera.bookend.bookendview;

/**
 * Result of a BookendView conversion. The queue ID is set only by a server conversion, and the API
 * key and view URL only when a viewer URL is configured.
 */
public class BookendViewInfo
{
	private String file_id;
	private String queue_id;
	private String api_key;
	private String view_url;

	public String toString()
	{
		return toString(0);
	}

	/**
	 * Writes one "Name = value" line per field, each prefixed with tabNum tabs. Zero or a negative
	 * tabNum adds no tabs, and unset fields print as "null".
	 */
	public String toString(int tabNum)
	{
		String tabs = "";
		for (int i = 0; i < tabNum; i++)
		{
			tabs += "\t";
		}

		StringBuffer buf = new StringBuffer();
		buf.append(tabs + "FileID = " + file_id + "\n");
		buf.append(tabs + "QueueID = " + queue_id + "\n");
		buf.append(tabs + "ApiKey = " + api_key + "\n");
		buf.append(tabs + "ViewURL = '" + view_url + "'" + "\n");

		return buf.toString();
	}

	/**
	 * @return the fileId
	 */
	public String getFileId()
	{
		return file_id;
	}

	/**
	 * @param fileId the fileId to set
	 */
	public void setFileId(String fileId)
	{
		this.file_id = fileId;
	}

	/**
	 * @return the queueId
	 */
	public String getQueueId()
	{
		return queue_id;
	}

	/**
	 * @param queueId the queueId to set
	 */
	public void setQueueId(String queueId)
	{
		this.queue_id = queueId;
	}

	/**
	 * @return the api_key
	 */
	public String getApiKey()
	{
		return api_key;
	}

	/**
	 * @param api_key the api_key to set
	 */
	public void setApiKey(String api_key)
	{
		this.api_key = api_key;
	}

	/**
	 * @return the view_url
	 */
	public String getViewUrl()
	{
		return view_url;
	}

	/**
	 * @param view_url the view_url to set
	 */
	public void setViewUrl(String view_url)
	{
		this.view_url = view_url;
	}
}
