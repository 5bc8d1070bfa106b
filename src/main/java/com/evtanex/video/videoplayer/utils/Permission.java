package com.evtanex.video.videoplayer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;

public class Permission {

    /**
     * check permission của những quyền
     * @param permissions: Mảng cac quyền cần dùng
     * @return: trả về là 1 số (0 là đủ quyền dùng, còn lại là thiếu quyền)
     */

    public static int checkPermission(String[] permissions, Context mContext){
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all are
        // granted; minus the result is the number denied. An empty array returns 0.
        int check = 0;
        for (String permission:
                permissions){
            check += ContextCompat.checkSelfPermission(mContext,permission);
        }
        return check;
    }

    /**
     * check service đang chạy hay không
     * @return isRunning
     */

    public static boolean checkServiceRunning(Class<?> serviceClass, Context context) {
        boolean check = false;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name. On newer Android versions getRunningServices reports only the
        // caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                check = true;
            }
        }
        return check;
    }


}
