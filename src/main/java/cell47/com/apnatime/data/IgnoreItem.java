/*
 * Plain mutable holder with public package-name, name and created fields, no behavior.
 */
package cell47.com.apnatime.data;

public class IgnoreItem {
    public String mPackageName;
    public String mName;
    public long mCreated;

}
