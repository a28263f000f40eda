package com.ixsalia.member.query;

import com.ixsalia.member.QueryParams;

/**
 * 查询（有回调）：执行查询并通过回调告知并告知上游结果，执行其他操作
 * <p>
 * Companion interface for {@link QueryRunner}
 */
public interface CallbackQueryRunner {
    /**
     * callback.onResult may run on a worker thread, so UI work must switch threads.
     */
    void runQueryWithCallback(int bPartnerType, int action, QueryParams params, QueryCallback callback);
}
