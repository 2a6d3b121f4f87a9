/*
 * Bean for one circle member read from the database; the no-argument constructor and getter/setter
 * pairs let the value mapper fill uid, name and url by name.
 */
package cell47.com.apnatime.ui;

/**
 * One friend in a circle, as stored under circles/&lt;code&gt;/&lt;friend&gt;.
 */
public class Circlegetset {
    private String uid;
    private String name;
    private String url;

    public Circlegetset() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
