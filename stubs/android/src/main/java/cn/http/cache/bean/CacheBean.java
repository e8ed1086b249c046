// Stand-in for the http-cache library's entry (not served): a cached response text and the time it was stored.
package cn.http.cache.bean;

public class CacheBean {
    private Long time;
    private String data;

    public CacheBean() {
    }

    public CacheBean(long time, String data) {
        this.time = time;
        this.data = data;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
