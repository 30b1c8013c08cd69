// Stands in for the QR scanner library's generated R class: the library's resource ids are merged
// with the app's, so each id here has the app's value for the same name.
package cn.bertsir.zbar;

public final class R {
    public static final class id {
        public static final int back_btn = com.solreren.funcontrol.R.id.back_btn;
    }
}
