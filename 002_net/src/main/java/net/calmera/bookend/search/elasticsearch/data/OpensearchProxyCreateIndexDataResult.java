package net.calmera.bookend.search.elasticsearch.data;

public class OpensearchProxyCreateIndexDataResult {
//	{"status":"ok","desc":"..."}
	public String status;
	public String desc;

	@Override
	public String toString() {
		return "OpensearchProxyCreateIndexDataResult [status=" + status + ", desc=" + desc + "]";
	}
}
