package ashy.earl.magicshell.module;

import android.telephony.SubscriptionInfo;

interface IPhoneSubscriptionModule {
    List<SubscriptionInfo> getAllSubInfoList();
    List<SubscriptionInfo> getActiveSubscriptionInfoList();
    SubscriptionInfo getActiveSubscriptionInfo(int subId);
}
