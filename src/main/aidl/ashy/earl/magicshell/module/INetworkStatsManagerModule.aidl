package ashy.earl.magicshell.module;

import ashy.earl.magicshell.module.net.NetworkStats;
import ashy.earl.magicshell.module.net.NetworkStatsHistory;
import ashy.earl.magicshell.module.net.NetworkTemplate;

interface INetworkStatsManagerModule {
    NetworkStats getSummaryForNetwork(in NetworkTemplate template, long start, long end);
    NetworkStats getSummaryForAllUid(in NetworkTemplate template, long start, long end,
            boolean includeTags);
    NetworkStatsHistory getHistoryForNetwork(in NetworkTemplate template, int fields, long start,
            long end);
    NetworkStatsHistory getHistoryForUid(in NetworkTemplate template, int uid, int set, int tag,
            int fields, long start, long end);
}
