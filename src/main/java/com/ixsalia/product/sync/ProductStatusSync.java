/*
 * Sends a status change for one product to the server and reads back a result code. run turns a
 * ProductStatusRequest into JSON, signs the call with a timestamp and the current shop id, posts
 * it and waits for the reply, then parses the reply's data into a ProductStatusResponse.
 */
package com.ixsalia.product.sync;

import com.ixsalia.basic.RootApplication;
import com.ixsalia.db.cursor.UseCase;
import com.ixsalia.db.util.ServiceLocator;
import com.ixsalia.util.network.api.ApiService;
import com.ixsalia.network.JsonBody;
import com.ixsalia.pos.core.ServerUrls;
import com.ixsalia.util.CommonUtil;
import com.ixsalia.util.base64.Encryptor;
import com.ixsalia.util.helpers.JsonUtils2;
import com.squareup.moshi.Json;

import java.io.IOException;

/**
 * 商品状态同步
 *
 */
public class ProductStatusSync extends UseCase<ProductStatusSync.ProductStatusRequest,ProductStatusSync.ProductStatusResponse> {

    @Override
    public ProductStatusResponse run(ProductStatusRequest request) throws IOException {
        // Seconds since the epoch. The integer division truncates, so 5999 ms gives "5". The same
        // string is hashed into the signature and also sent as a parameter, so both must use this
        // one value.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        // The signature covers the hashed timestamp and the hashed shop id, so the shop id and
        // timestamp passed to post below must match these inputs.
        String sign = Encryptor.SignatureHelper.sign(CommonUtil.hashTimestamp(timestamp), CommonUtil.hashShopId(RootApplication.getDbHelper().getShopId()));
        // execute() blocks, and any IOException goes to the caller. Only the data payload of the
        // reply body is parsed as JSON into the response type.
        return JsonUtils2.fromJson(ServiceLocator.instance.get(ApiService.class)
                .post(ServerUrls.instance.productUpdate(), new JsonBody(JsonUtils2.toJson(request)),
                        RootApplication.getDbHelper().getShopId(),
                        timestamp, sign
                ).execute().body().getData(), ProductStatusResponse.class);
    }

    public static class ProductStatusRequest implements Request{

        @Json(name = "sUserPhone") private final String userPhone;
        @Json(name = "sUserPassword") private final String userPass;
        @Json(name = "nShopID") private final String shopId;
        @Json(name = "nProductID") private final String productId;
        @Json(name = "nProductStatus") private final String productStatus;

        public ProductStatusRequest(Builder builder) {
            userPhone = builder.phone;
            userPass = builder.password;
            shopId = builder.shopId;
            productId = builder.productId;
            productStatus = builder.productStatus;
        }

        public static class Builder{

            private String phone;
            private String password;
            private String shopId;
            private String productId;
            private String productStatus;

            public Builder setShopId(String shopId) {
                this.shopId = shopId;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public Builder setPhone(String phone) {
                this.phone = phone;
                return this;
            }

            /**
             * The id is stored as a decimal string, so setProductId(42) sends "42". The status
             * setter below does the same.
             */
            public Builder setProductId(long productId) {
                this.productId = String.valueOf(productId);
                return this;
            }

            public Builder setProductStatus(long productStatus) {
                this.productStatus = String.valueOf(productStatus);
                return this;
            }

            public ProductStatusRequest build() {
                return new ProductStatusRequest(this);
            }
        }
    }

    public static class ProductStatusResponse implements Response {

        /**
         * Result code read from nResult. It stays 0 if the reply has no such field.
         */
        @Json(name = "nResult") public int result;
    }

}
