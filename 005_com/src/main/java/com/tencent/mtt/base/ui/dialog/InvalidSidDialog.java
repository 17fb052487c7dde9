/*
 * Shows an OK/Cancel prompt with the invalid-sid text over the current activity, and does nothing
 * when no activity is current.
 */
package com.tencent.mtt.base.ui.dialog;

import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.intl.R;

public class InvalidSidDialog
{
    public static void show()
    {
        QbActivityBase mainActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (mainActivity != null)
        {
            final DialogBuilder builder = new DialogBuilder();
            builder.setTitle(null);
            builder.setSubMessage(R.string.sid_invalid);
            builder.setPositiveButton(R.string.ok, 1);
            builder.setNegativeButton(R.string.cancel, 3);
            final ConfigurableAlertDialog dialog = builder.create(mainActivity);
            // Only view ids 100 and 101 close the dialog, and both branches do the same thing; any
            // other id leaves it open.
            dialog.setClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    switch (view.getId())
                    {
                        case 100:
                            dialog.dismiss();
                            
                            break;
                        case 101:
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }
}
