/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package cell47.com.apnatime;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="cell47.com.apnatime.permission.C2D_MESSAGE";
	}
}
