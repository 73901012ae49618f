// Stand-in for the suppliers directory web service (http://suppliers.example/api/GetMVWRSSuppliers.api),
// which cannot be reached here. Answers CClientMasterDistributor.GetMatchingDistributorList from the
// data file stubs/suppliers.json. Listens on 127.0.0.1 only; stubs/hosts maps suppliers.example there.
package com.mirirel.mvwremotemrclient.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubSuppliersServer {

    public static final int DEFAULT_PORT = 80;
    public static final String DATA_FILE = "stubs/suppliers.json";

    private static HttpServer m_server = null;

    /** Starts the stub on 127.0.0.1:nPort, reading the suppliers from stubs/suppliers.json (relative to the working directory). */
    public static synchronized void start(int nPort) throws IOException
    {
        stop();
        final JSONArray jsonSuppliers;
        try {
            jsonSuppliers = new JSONArray(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad " + DATA_FILE + ": " + e.getMessage());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", nPort), 0);
        server.createContext("/api/GetMVWRSSuppliers.api", exchange -> HandleRequest(exchange, jsonSuppliers));
        server.start();
        m_server = server;
    }

    public static synchronized void stop()
    {
        if (m_server != null) {
            m_server.stop(0);
            m_server = null;
        }
    }

    private static void HandleRequest(HttpExchange exchange, JSONArray jsonSuppliers) throws IOException
    {
        JSONObject jsonResponse = new JSONObject();
        try {
            if (!exchange.getRequestMethod().equals("POST"))
                throw new Exception("Only POST is supported");
            String strRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject jsonRequest = new JSONObject(strRequest);
            if (!jsonRequest.optString("MethodName").equals("GetMatchingSupplierList"))
                throw new Exception("Unknown method: " + jsonRequest.optString("MethodName"));
            String strText = jsonRequest.optString("TextToMatch").toLowerCase();
            int nCount = Integer.parseInt(jsonRequest.optString("RecordCountRequested", "25").trim());

            JSONArray jsonRecords = new JSONArray();
            for (int i = 0; i < jsonSuppliers.length() && jsonRecords.length() < nCount; i++) {
                JSONObject jsonSupplier = jsonSuppliers.getJSONObject(i);
                if (jsonSupplier.getString("custname").toLowerCase().contains(strText))
                    jsonRecords.put(jsonSupplier);
            }
            jsonResponse.put("status", 1);
            jsonResponse.put("records", jsonRecords);
        } catch (Exception e) {
            // CMLCommon.IsStatusSuccess: status 0 is a failure, "message" carries the error text.
            jsonResponse = new JSONObject();
            try {
                jsonResponse.put("status", 0);
                jsonResponse.put("message", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        byte[] response = jsonResponse.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, response.length);
        OutputStream os = exchange.getResponseBody();
        os.write(response);
        os.close();
    }

    /** Start command: java ... StubSuppliersServer [port]; runs until the process is ended. */
    public static void main(String[] args) throws IOException
    {
        int nPort = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(nPort);
        System.out.println("StubSuppliersServer listening on 127.0.0.1:" + nPort);
    }
}
