/*
 * Response holder for a convert request: a status code and a description, plus a nested Data that
 * carries the file name, file id and queue id.
 */
package net.calmera.bookend.bookendview.api.data;

public class ConvertContentData
{
	public Data data;
	public int status_code;
	public String description;
	
	@Override
	public String toString()
	{
		return "ConvertContentData [data=" + data + ", status_code="
				+ status_code + ", description=" + description + "]";
	}

	/**
	 * Data is a non-static inner class, so each instance needs an enclosing ConvertContentData to
	 * be created.
	 */
	public class Data
	{
		public String file_name;
	    public String file_id;
	    public String queue_id;
	    
	    @Override
	    public String toString()
	    {
	    	return "Data [file_name=" + file_name + ", file_id=" + file_id
					+ ", queue_id=" + queue_id + "]";
	    }
	}
	
}
