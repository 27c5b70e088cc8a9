package com.bellazo.common.auth.entity;

import static org.junit.Assert.assertEquals;

import com.bellazo.ikettle.entity.ChatQueryListRequest;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.util.Date;

/**
 * The field names the server reads from the request bodies and query parameters.
 */
public class RequestJsonTest {

    final ObjectMapper om = new ObjectMapper();

    @Test
    public void fieldNames() throws Exception {
        assertEquals("{\"account\":\"13800000000\",\"password\":\"md5\"}",
                om.writeValueAsString(new LoginRequest("13800000000", "md5")));
        assertEquals("{\"userId\":7,\"oldPwd\":\"a\",\"newPwd\":\"b\"}",
                om.writeValueAsString(new UpdatePasswordRequest(7, "a", "b")));
        assertEquals("{\"userId\":7,\"platType\":3,\"thirdId\":\"x\",\"nickname\":\"n\"}",
                om.writeValueAsString(new Bind3rdRequest(7, 3, "x", "n")));
        assertEquals("count=20&time=1000&userId=7",
                sorted(new ChatQueryListRequest(7, new Date(1000), 20).getParams().toString()));
    }

    static String sorted(String query) {
        String[] parts = query.split("&");
        java.util.Arrays.sort(parts);
        return String.join("&", parts);
    }
}
