/*
 * Status response holding an array of per-file Data entries. Each entry tracks three extract
 * steps, and each step has its own StatusData code and description. The response also carries an
 * overall status code and description.
 */
package net.calmera.bookend.bookendview.api.data;

import java.util.Arrays;

public class GetConvertStatusData
{
	public Data[] data;
	public int status_code;
	public String description;
	
	@Override
	public String toString()
	{
		// Arrays.toString prints each Data entry through its own toString, and gives "null" when
		// the array has not been set.
		return "GetConvertStatusData [data=" + Arrays.toString(data)
				+ ", status_code=" + status_code + ", description="
				+ description + "]";
	}

	/**
	 * Non-static inner class, so a Data instance, and in turn each nested StatusData, needs an
	 * enclosing instance to be created.
	 */
	public class Data
	{
		public String file_id;
		public StatusData extract_medium_size;
		public StatusData extract_small_size;
		public StatusData extract_thumb_text;
		public String queue_id;
		
		@Override
		public String toString()
		{
			return "Data [file_id=" + file_id + ", extract_medium_size="
					+ extract_medium_size + ", extract_small_size="
					+ extract_small_size + ", extract_thumb_text="
					+ extract_thumb_text + "]";
		}
		
		public class StatusData
		{
			public int status_code;
			public String description;
			
			@Override
			public String toString()
			{
				return "StatusData [status_code=" + status_code
						+ ", description=" + description + "]";
			}
		}
	}
}
