package net.calmera.bookend.search.elasticsearch.data;

public class OpensearchProxyDeleteIndexDataResult {
//	{"status":"ok","desc":"..."}
	public String status;
	public String desc;

	@Override
	public String toString() {
		return "OpensearchProxyDeleteIndexDataResult [status=" + status + ", desc=" + desc + "]";
	}
}
