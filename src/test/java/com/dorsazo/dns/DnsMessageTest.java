package com.dorsazo.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class DnsMessageTest {

    @Test
    public void queryAnsweredWithCnameAndAddressParsesBack() throws Exception {
        byte[] query = DnsMessage.buildQuery("api.example.com", 0x1234);
        // id, flags with recursion desired, one question: 3api7example3com0, type A, class IN
        assertEquals(12 + 17 + 4, query.length);
        assertEquals(0x12, query[0]);
        assertEquals(0x34, query[1]);
        assertEquals(0x01, query[2]);
        assertEquals(1, query[5]);

        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(query, 0, query.length);
        byte[] out = answer.toByteArray();
        out[2] = (byte) 0x81; // response, recursion desired
        out[3] = (byte) 0x80; // recursion available, no error
        out[7] = 2;           // two answers
        answer.reset();
        answer.write(out, 0, out.length);
        // CNAME: the question's name (pointer 0xc00c) -> cdn.example.com (cdn + pointer to example.com)
        write(answer, 0xc0, 0x0c, 0, 5, 0, 1, 0, 0, 0, 30, 0, 6, 3, 'c', 'd', 'n', 0xc0, 16);
        // A: cdn.example.com (pointer to the CNAME's data) -> 10.1.2.3, ttl 300
        int cnameData = out.length + 12;
        write(answer, 0xc0, cnameData, 0, 1, 0, 1, 0, 0, 1, 44, 0, 4, 10, 1, 2, 3);
        byte[] response = new byte[1500];
        System.arraycopy(answer.toByteArray(), 0, response, 0, answer.size());

        List<Record> records = DnsMessage.parseResponse(response, 0x1234, "api.example.com");

        assertEquals(2, records.size());
        assertEquals("cdn.example.com", records.get(0).getValue());
        assertEquals(Record.TYPE_CNAME, records.get(0).getType());
        assertEquals("10.1.2.3", records.get(1).getValue());
        assertEquals(Record.TYPE_A, records.get(1).getType());
        assertEquals(300, records.get(1).getTtl());

        // Another query's id, or an error code, is no answer.
        assertNull(DnsMessage.parseResponse(response, 0x4321, "api.example.com"));
        response[3] = (byte) 0x83;
        assertNull(DnsMessage.parseResponse(response, 0x1234, "api.example.com"));
    }

    private static void write(ByteArrayOutputStream out, int... bytes) {
        for (int b : bytes) out.write(b);
    }
}
