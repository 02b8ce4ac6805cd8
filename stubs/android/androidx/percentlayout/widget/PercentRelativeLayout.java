// Stand-in for androidx.percentlayout (not served by the registries here): a plain RelativeLayout
// under the name that layout activity_make_sming uses; percentage attributes are not read.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
