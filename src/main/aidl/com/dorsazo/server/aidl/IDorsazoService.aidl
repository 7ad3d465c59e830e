package com.dorsazo.server.aidl;

import com.dorsazo.server.aidl.IDorsazoClient;

// The old server's identity service (com.dorsazo.server.MService). getEnvNameEn must stay the 4th
// method: OldScreenImpl calls it by its code.
interface IDorsazoService {
    void registerTestCall(IDorsazoClient client);
    String getDid();
    String getEnvNameCn();
    String getEnvNameEn();
    String getUserId();
    String getApiKey();
    String getAuthToken();
    String getChatToken();
    // the base urls of a node name (e.g. "GC") as a JSON array of strings
    String getBaseurls(String app);
    void retryGetToken();
}
