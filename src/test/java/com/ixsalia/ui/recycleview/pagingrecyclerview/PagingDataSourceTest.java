/*
 * Builds a PagingDataSource for Doc through PagingDataSourceProvider, with callbacks that use
 * Gson, and runs loadInitial against a page held in StandInServer's STORE. The list handed to the
 * load callback is checked to hold real Doc objects. That shows the provider passes Doc's type
 * down to parseList.
 */
package com.ixsalia.ui.recycleview.pagingrecyclerview;

import static org.junit.Assert.assertEquals;

import androidx.paging.PageKeyedDataSource;

import com.google.gson.Gson;
import com.ixsalia.start.StartProgram;
import com.ixsalia.util.network.model.LqkResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** The paged list's data source: a page from the server reaches the list as items of the list's class. */
@RunWith(RobolectricTestRunner.class)
public class PagingDataSourceTest {

    /**
     * The field names match the JSON keys, so Gson can fill them.
     */
    public static class Doc {
        long _id;
        String shopName;
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aPageIsParsedIntoItemsOfTheListsClass() throws Exception {
        StartProgram.useStandInServer();
        // The key holds the same 69 and 501 that buildRequestUrl puts in the request body.
        StandInServer.STORE.put("member.docs.69.501", "[{\"_id\":7001,\"shopName\":\"Main shop\"}]");
        PagingRequestParams params = new PagingRequestParams(50, 1) {
            @Override public PagingRequestParams copyEntity() { return this; }
            @Override public PagingRequestParams nextPage() { return this; }
            @Override public PagingRequestParams refresh() { return this; }
        };
        DataSourceCallBack calls = new DataSourceCallBack() {
            @Override
            public String buildRequestUrl(Gson source, PagingRequestParams requestParams, int page, int pageSize) {
                // Returns a JSON body with the shop, id, page and page size rather than a URL.
                return "{\"shop_id\":\"69\",\"id\":501,\"page\":" + page + ",\"limit\":" + pageSize + "}";
            }

            @Override
            public Gson getViewModelSource() {
                return new Gson();
            }

            @Override
            public LqkResponse requestPage(Gson source, String url, int page, int pageSize, String token) {
                // This throws if called, so the page that reaches the list is fetched without this
                // method.
                throw new UnsupportedOperationException();
            }

            @Override
            public <T> ArrayList<T> parseList(Gson source, String json, Type type) {
                // Gson builds its default map objects unless the Type names Doc, and erasure would
                // let those into a List<Object>; the class check below catches that.
                return source.fromJson(json, type);
            }
        };
        // The trailing slash of the base URL is stripped before the path is added, so no double
        // slash appears.
        String url = StandInServer.baseUrl().replaceAll("/$", "") + "/new/member/docs";
        @SuppressWarnings("unchecked")
        PagingDataSource<Doc> pages = (PagingDataSource<Doc>) new PagingDataSourceProvider<>(Doc.class)
                .createDataSourceFactory(params, url, calls).create();

        List<Object> items = new CopyOnWriteArrayList<>();
        // Asks for 50 items with placeholders off; both forms of onResult add to the same list.
        pages.loadInitial(new PageKeyedDataSource.LoadInitialParams<>(50, false),
                new PageKeyedDataSource.LoadInitialCallback<Integer, Doc>() {
                    @Override
                    public void onResult(List<Doc> data, int position, int totalCount, Integer previous, Integer next) {
                        items.addAll(data);
                    }

                    @Override
                    public void onResult(List<Doc> data, Integer previous, Integer next) {
                        items.addAll(data);
                    }
                });
        StartProgram.waitFor(() -> !items.isEmpty());

        assertEquals(Doc.class, items.get(0).getClass());
        assertEquals("Main shop", ((Doc) items.get(0)).shopName);
    }
}
