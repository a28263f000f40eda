/*
 * A query entry point that takes a partner type, an action code and filter options, with no
 * callback.
 */
package com.ixsalia.member.query;

import com.ixsalia.member.QueryParams;

/**
 * 查询（无回调）：执行查询并通知{@link QueryView}展示查询结果
 */
public interface QueryRunner {
    void runQuery(int bPartnerType, int action, QueryParams params);
}
