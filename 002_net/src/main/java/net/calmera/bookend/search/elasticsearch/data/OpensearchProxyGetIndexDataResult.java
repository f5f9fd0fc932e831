package net.calmera.bookend.search.elasticsearch.data;

public class OpensearchProxyGetIndexDataResult {
//	{"status":"ok","desc":"..."}
	public String status;
	public String desc;

	@Override
	public String toString() {
		return "OpensearchProxyGetIndexDataResult [status=" + status + ", desc=" + desc + "]";
	}
}
