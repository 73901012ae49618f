package com.mirirel.mvwremotemrclient;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the distributor's server (TCP, LZSS-framed JSON, see CClientBase and CClientApp).
 * Serves one connection at a time on a background thread. The data comes from
 * stubs/distributor-data.json and is kept in memory; enrollments and saved orders change it there.
 * Report requests (ClassName CRpt..., MasterCompany) go to StubReports.
 */
public class StubDistributorServer
{
    private final JSONObject jsonData;
    private final ServerSocket serverSocket;
    private final Thread thread;
    private volatile boolean bStopped = false;
    private volatile Socket currentSocket = null;

    StubDistributorServer(int nPort, String strDataPath) throws Exception
    {
        jsonData = new JSONObject(new String(Files.readAllBytes(Paths.get(strDataPath)), StandardCharsets.UTF_8));
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), nPort));
        thread = new Thread(this::AcceptLoop, "StubDistributorServer");
        thread.setDaemon(true);
    }

    static StubDistributorServer start(int nPort) throws Exception
    {
        return start(nPort, "stubs/distributor-data.json");
    }

    static StubDistributorServer start(int nPort, String strDataPath) throws Exception
    {
        StubDistributorServer server = new StubDistributorServer(nPort, strDataPath);
        server.thread.start();
        return server;
    }

    int getPort()
    {
        return serverSocket.getLocalPort();
    }

    /**
     * The in-memory data. Tests may change it before connecting; the server thread reads and
     * changes it while holding its lock.
     */
    JSONObject data()
    {
        return jsonData;
    }

    void stop()
    {
        bStopped = true;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        Socket s = currentSocket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    //------------------------------ connection handling -------------------------------------

    private void AcceptLoop()
    {
        while (!bStopped) {
            Socket s;
            try {
                s = serverSocket.accept();
            } catch (IOException e) {
                break;
            }
            currentSocket = s;
            try {
                ServeConnection(s);
            } catch (Exception e) {
                if (!bStopped) {
                    System.err.println("StubDistributorServer: connection ended: " + e);
                }
            } finally {
                try {
                    s.close();
                } catch (IOException e) {
                    // ignore
                }
                currentSocket = null;
            }
        }
    }

    private void ServeConnection(Socket s) throws Exception
    {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        Map<String, Object> state = new HashMap<>();

        while (!bStopped) {
            byte[] byHeader = new byte[18];
            try {
                in.readFully(byHeader);
            } catch (EOFException e) {
                return; // client closed the connection
            }
            ByteBuffer bb = ByteBuffer.wrap(byHeader).order(ByteOrder.BIG_ENDIAN);
            byte[] bySign = new byte[10];
            bb.get(bySign);
            int nCompressedSize = bb.getInt();
            int nActualSize = bb.getInt();
            if (bySign[0] != 'M' || bySign[1] != 'V' || bySign[2] != 'W' || bySign[3] != 'R'
                    || bySign[4] != 0 || bySign[5] != 0 || bySign[6] != 0 || bySign[7] != 0
                    || bySign[8] != 0 || bySign[9] != 0) {
                System.err.println("StubDistributorServer: bad message signature, closing connection");
                return;
            }
            byte[] byCompressed = new byte[nCompressedSize];
            in.readFully(byCompressed);

            CExpandParams objExpandParams = new CExpandParams();
            objExpandParams.byCompressedDataBuffer = byCompressed;
            objExpandParams.nCompressedDataSize = nCompressedSize;
            objExpandParams.byActualDataBuffer = new byte[nActualSize];
            objExpandParams.nActualDataBufferSize = nActualSize;
            synchronized (CLZSS.class) {
                CLZSS.LZExpand(objExpandParams);
            }

            JSONObject jsonReply;
            if (objExpandParams.nResult != 0 || objExpandParams.nActualDataSize != nActualSize) {
                jsonReply = Error("Could not expand the request. " + objExpandParams.strErrorMessage);
            } else {
                int nLen = nActualSize;
                if (nLen >= 2 && EndsWithNul(objExpandParams.byActualDataBuffer, nLen)) {
                    nLen -= 2; // strip the terminating NUL character
                }
                String strRequest = new String(objExpandParams.byActualDataBuffer, 0, nLen, StandardCharsets.UTF_16LE);
                try {
                    JSONObject jsonRequest = new JSONObject(strRequest);
                    synchronized (jsonData) {
                        jsonReply = HandleRequest(jsonRequest, state);
                    }
                } catch (Exception e) {
                    jsonReply = Error("Invalid request. " + e.getMessage());
                }
            }
            SendReply(out, jsonReply);
        }
    }

    private static boolean EndsWithNul(byte[] byData, int nLen)
    {
        return byData[nLen - 1] == 0 && byData[nLen - 2] == 0;
    }

    private void SendReply(OutputStream out, JSONObject jsonReply) throws IOException
    {
        String strReply = jsonReply.toString();
        byte[] byText = strReply.getBytes(StandardCharsets.UTF_16LE);
        byte[] byActual = new byte[byText.length + 2];
        System.arraycopy(byText, 0, byActual, 0, byText.length);

        CCompressParams objCompressParam = new CCompressParams();
        objCompressParam.byActualData = byActual;
        objCompressParam.nActualDataSize = byActual.length;
        objCompressParam.byCompressedData = new byte[(int) (byActual.length * 1.5)];
        objCompressParam.nCompressedBufferSize = objCompressParam.byCompressedData.length;
        synchronized (CLZSS.class) {
            CLZSS.LZCompress(objCompressParam);
            // compress buffer too small: retry with the required size
            if (201 == objCompressParam.nResult) {
                objCompressParam.byCompressedData = new byte[objCompressParam.nCompressedByteCount];
                objCompressParam.nCompressedBufferSize = objCompressParam.byCompressedData.length;
                CLZSS.LZCompress(objCompressParam);
            }
        }
        if (objCompressParam.nResult != 0) {
            throw new IOException("Failed to compress reply. " + objCompressParam.strErrorMessage);
        }

        ByteBuffer bb = ByteBuffer.allocate(18 + objCompressParam.nCompressedByteCount).order(ByteOrder.BIG_ENDIAN);
        bb.put(new byte[] {'M', 'V', 'W', 'R', 0, 0, 0, 0, 0, 0});
        bb.putInt(objCompressParam.nCompressedByteCount);
        bb.putInt(byActual.length);
        bb.put(objCompressParam.byCompressedData, 0, objCompressParam.nCompressedByteCount);
        out.write(bb.array());
        out.flush();
    }

    //------------------------------ dispatch ------------------------------------------------

    private JSONObject HandleRequest(JSONObject req, Map<String, Object> state) throws Exception
    {
        String strRequest = req.optString("Request", "");
        switch (strRequest) {
            case "SubmitMRClientInfo":
                return SubmitMRClientInfo(req);
            case "GetServerInfo":
                return GetServerInfo();
            case "GetMREnrollStatus":
                return GetMREnrollStatus(req);
            case "EnrollMR":
                return EnrollMR(req);
            case "LoginMRAndroid":
                return LoginMR(req, state, false);
            case "LoginMRWithMultiFirmSupport":
                return LoginMR(req, state, true);
            case "OpenSelectedFirmAndGetFeaturesForMRConnect":
                return OpenSelectedFirm(req, state);
            case "ClassMethod":
                break;
            default:
                return Error("Unknown request: " + strRequest);
        }

        String strClass = req.optString("ClassName", "");
        String strMethod = req.optString("MethodName", "");
        if (strClass.startsWith("CRpt") || strClass.equals("MasterCompany")) {
            return StubReports.handle(req, jsonData, state);
        }
        String strClassMethod = strClass + "." + strMethod;
        switch (strClassMethod) {
            case "ServerCommonConfig.RetrieveConfigData":
                return RetrieveConfigData(state);
            case "MstMREnrollment.DeleteEnrollment":
                return DeleteEnrollment(req);
            case "MasterDebtor.GetMatchingDebtorNameList":
                return GetMatchingDebtorNameList(req);
            case "MasterDebtor.GetDebtorDetails":
                return GetDebtorDetails(req);
            case "MasterProduct.GetMatchingProductNameList":
                return GetMatchingProductNameList(req);
            case "MasterProduct.GetProductDetailsForSaleOrder":
                return GetProductDetailsForSaleOrder(req);
            case "MasterProduct.GetProductsFromHistory":
                return GetProductsFromHistory(req);
            case "VchSaleOrderRemote.AddNew":
                return AddNewSaleOrder(req);
            default:
                return Error("Unknown class method: " + strClassMethod);
        }
    }

    //------------------------------ connect path --------------------------------------------

    private JSONObject SubmitMRClientInfo(JSONObject req) throws Exception
    {
        int nClientVersion = req.optInt("MRClientVersion", 0);
        int nMinVersion = jsonData.getJSONObject("server").getInt("min_client_version");
        if (nClientVersion < nMinVersion) {
            return Error("MR Client version " + nClientVersion + " not supported. Minimum version: " + nMinVersion);
        }
        JSONObject reply = Success();
        reply.put("MRClientVersion", nClientVersion);
        return reply;
    }

    private JSONObject GetServerInfo() throws Exception
    {
        JSONObject server = jsonData.getJSONObject("server");
        JSONObject reply = Success();
        reply.put("ServerVersion", server.getDouble("server_version"));
        reply.put("application_name", server.getString("application_name"));
        reply.put("server_version_major", server.getDouble("version_major"));
        reply.put("server_version_minor", server.getDouble("version_minor"));
        return reply;
    }

    private JSONObject GetMREnrollStatus(JSONObject req) throws Exception
    {
        int nMRId = req.optInt("MRId", 0);
        JSONObject mr = FindByKey(jsonData.getJSONArray("mrs"), "MRId", nMRId);
        if (mr == null) {
            return Error("No enrollment found for MR id " + nMRId);
        }
        if (!mr.getString("status").equals("active")) {
            return Error("Enrollment of " + mr.getString("name") + " is " + mr.getString("status")
                    + ", waiting for distributor activation");
        }
        JSONObject reply = Success();
        reply.put("MRId", nMRId);
        reply.put("MRName", mr.getString("name"));
        reply.put("active", 1);
        return reply;
    }

    private JSONObject EnrollMR(JSONObject req) throws Exception
    {
        String strName = req.optString("MRName", "").trim();
        if (strName.equals("")) {
            return Error("MR name is required for enrollment");
        }
        JSONArray mrs = jsonData.getJSONArray("mrs");
        int nNewId = 100;
        for (int i = 0; i < mrs.length(); i++) {
            nNewId = Math.max(nNewId, mrs.getJSONObject(i).getInt("MRId"));
        }
        nNewId++;
        String strStatus = jsonData.optString("newEnrollmentStatus", "pending");

        JSONObject mr = new JSONObject();
        mr.put("MRId", nNewId);
        mr.put("name", strName);
        mr.put("address", req.optString("MRAddr", ""));
        mr.put("company", req.optString("MRCompany", ""));
        mr.put("email", req.optString("Email", ""));
        mr.put("mobile", req.optString("Mobile", ""));
        mr.put("status", strStatus);
        mr.put("loginmsg", "");
        mrs.put(mr);

        JSONObject reply = Success();
        reply.put("MRId", nNewId);
        reply.put("active", strStatus.equals("active") ? 1 : 0);
        return reply;
    }

    /**
     * Checks that the MR exists and is active; returns null then, or the error reply.
     */
    private JSONObject CheckActiveMR(int nMRId) throws Exception
    {
        JSONObject mr = FindByKey(jsonData.getJSONArray("mrs"), "MRId", nMRId);
        if (mr == null) {
            return Error("MR id " + nMRId + " is not enrolled with this distributor");
        }
        if (!mr.getString("status").equals("active")) {
            return Error("MR " + mr.getString("name") + " is not active (" + mr.getString("status") + ")");
        }
        return null;
    }

    private void PutFeatures(JSONObject reply, JSONObject mr, JSONObject permissions) throws Exception
    {
        reply.put("BroadcastMsg", jsonData.getJSONObject("messages").optString("broadcast", ""));
        reply.put("LoginMsg", mr.optString("loginmsg", ""));
        JSONObject mrPermissions = mr.optJSONObject("permissions");
        JSONObject perm = mrPermissions != null ? mrPermissions : permissions;
        String[] keys = {"AllowSnSReport", "AllowProductSaleReport", "AllowPartySaleReport", "AllowAreaSaleReport",
                "AllowOSReport", "AllowPurOrderReport", "AllowSaleOrder"};
        for (String key : keys) {
            reply.put(key, perm.optInt(key, 0));
        }
    }

    private JSONObject LoginMR(JSONObject req, Map<String, Object> state, boolean bMultiFirm) throws Exception
    {
        int nMRId = req.optInt("MRId", 0);
        JSONObject error = CheckActiveMR(nMRId);
        if (error != null) {
            return error;
        }
        JSONObject mr = FindByKey(jsonData.getJSONArray("mrs"), "MRId", nMRId);
        state.put("MRId", nMRId);
        state.remove("FirmId");

        JSONObject reply = Success();
        reply.put("MRId", nMRId);
        reply.put("MRName", mr.getString("name"));
        if (bMultiFirm) {
            // an MR may be limited to some firms by a "firms" list of firm ids
            JSONArray mrFirms = mr.optJSONArray("firms");
            JSONArray firms = jsonData.getJSONArray("firms");
            JSONArray records = new JSONArray();
            for (int i = 0; i < firms.length(); i++) {
                JSONObject firm = firms.getJSONObject(i);
                if (mrFirms != null && !ContainsInt(mrFirms, firm.getInt("firm_id"))) {
                    continue;
                }
                JSONObject rec = new JSONObject();
                rec.put("firm_id", firm.getInt("firm_id"));
                rec.put("firm_name", firm.getString("firm_name"));
                records.put(rec);
            }
            reply.put("records", records);
        } else {
            PutFeatures(reply, mr, jsonData.getJSONObject("permissions"));
        }
        return reply;
    }

    private JSONObject OpenSelectedFirm(JSONObject req, Map<String, Object> state) throws Exception
    {
        int nMRId = req.optInt("MRId", 0);
        int nFirmId = req.optInt("FirmId", 0);
        JSONObject error = CheckActiveMR(nMRId);
        if (error != null) {
            return error;
        }
        JSONObject mr = FindByKey(jsonData.getJSONArray("mrs"), "MRId", nMRId);
        JSONObject firm = FindByKey(jsonData.getJSONArray("firms"), "firm_id", nFirmId);
        JSONArray mrFirms = mr.optJSONArray("firms");
        if (firm == null || (mrFirms != null && !ContainsInt(mrFirms, nFirmId))) {
            return Error("Firm " + nFirmId + " is not available for " + mr.getString("name"));
        }
        state.put("MRId", nMRId);
        state.put("FirmId", nFirmId);

        JSONObject reply = Success();
        reply.put("FirmId", nFirmId);
        reply.put("FirmName", firm.getString("firm_name"));
        JSONObject firmPermissions = firm.optJSONObject("permissions");
        PutFeatures(reply, mr, firmPermissions != null ? firmPermissions : jsonData.getJSONObject("permissions"));
        return reply;
    }

    private JSONObject RetrieveConfigData(Map<String, Object> state) throws Exception
    {
        JSONObject config = jsonData.getJSONObject("config");
        JSONObject reply = new JSONObject(config.toString());
        // the firm opened on this connection names the config
        Object firmId = state.get("FirmId");
        if (firmId != null) {
            JSONObject firm = FindByKey(jsonData.getJSONArray("firms"), "firm_id", ((Integer) firmId).doubleValue());
            if (firm != null) {
                reply.put("FIRMNAME", firm.getString("firm_name"));
                reply.put("SHORTADD", firm.optString("shortadd", config.optString("SHORTADD", "")));
            }
        }
        reply.put("status", 1);
        return reply;
    }

    private JSONObject DeleteEnrollment(JSONObject req) throws Exception
    {
        int nId = req.optInt("id", 0);
        JSONArray mrs = jsonData.getJSONArray("mrs");
        for (int i = 0; i < mrs.length(); i++) {
            if (mrs.getJSONObject(i).getInt("MRId") == nId) {
                JSONObject mr = (JSONObject) mrs.remove(i);
                JSONObject reply = Success();
                reply.put("id", nId);
                reply.put("message", "Enrollment of " + mr.getString("name") + " deleted");
                return reply;
            }
        }
        return Error("No enrollment found with id " + nId);
    }

    //------------------------------ masters -------------------------------------------------

    /**
     * Names starting with the text come first, then names containing it, case-insensitively,
     * at most nMax of them.
     */
    private static ArrayList<JSONObject> MatchByName(JSONArray arr, String strText, int nMax) throws Exception
    {
        String strLower = strText.trim().toLowerCase(Locale.ROOT);
        ArrayList<JSONObject> starts = new ArrayList<>();
        ArrayList<JSONObject> contains = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            String strName = o.getString("name").toLowerCase(Locale.ROOT);
            if (strName.startsWith(strLower)) {
                starts.add(o);
            } else if (strName.contains(strLower)) {
                contains.add(o);
            }
        }
        starts.addAll(contains);
        while (nMax > 0 && starts.size() > nMax) {
            starts.remove(starts.size() - 1);
        }
        return starts;
    }

    private JSONObject GetMatchingDebtorNameList(JSONObject req) throws Exception
    {
        ArrayList<JSONObject> list = MatchByName(jsonData.getJSONArray("parties"), req.optString("TextToMatch", ""),
                req.optInt("RecordCountRequested", 0));
        JSONArray records = new JSONArray();
        for (JSONObject p : list) {
            JSONArray rec = new JSONArray();
            rec.put(p.getInt("code"));
            rec.put(p.getString("name"));
            rec.put(p.optString("alias", ""));
            rec.put(p.optString("address", ""));
            rec.put(p.optString("tel", ""));
            records.put(rec);
        }
        JSONObject reply = Success();
        reply.put("records", records);
        return reply;
    }

    private JSONObject GetDebtorDetails(JSONObject req) throws Exception
    {
        double nAcCode = req.optDouble("accode", 0);
        JSONObject p = FindByKey(jsonData.getJSONArray("parties"), "code", nAcCode);
        if (p == null) {
            return Error("Party with code " + (long) nAcCode + " not found");
        }
        if (p.optBoolean("blocked", false)) {
            return Error(p.optString("blockreason", "Party is blocked"));
        }
        JSONObject reply = Success();
        reply.put("accode", p.getInt("code"));
        reply.put("acname", p.getString("name"));
        reply.put("prnadd", p.optString("address", ""));
        reply.put("allowscheme", p.optBoolean("allowscheme", false) ? 1 : 0);
        return reply;
    }

    private JSONObject GetMatchingProductNameList(JSONObject req) throws Exception
    {
        ArrayList<JSONObject> list = MatchByName(jsonData.getJSONArray("products"), req.optString("TextToMatch", ""),
                req.optInt("RecordCountRequested", 0));
        boolean bNoAlias = GetBool(req, "ListWithNoProdAlias");
        JSONArray records = new JSONArray();
        for (JSONObject p : list) {
            JSONArray rec = new JSONArray();
            rec.put(p.getInt("code"));
            rec.put(p.getString("name"));
            rec.put(bNoAlias ? "" : p.optString("alias", ""));
            rec.put(p.getString("unit"));
            rec.put(p.optString("shortname", ""));
            rec.put(p.getDouble("balqty"));
            records.put(rec);
        }
        JSONObject reply = Success();
        reply.put("records", records);
        return reply;
    }

    private JSONObject GetProductDetailsForSaleOrder(JSONObject req) throws Exception
    {
        double nProdCode = req.optDouble("prodcode", 0);
        JSONObject p = FindByKey(jsonData.getJSONArray("products"), "code", nProdCode);
        if (p == null) {
            return Error("Product with code " + (long) nProdCode + " not found");
        }
        JSONObject reply = Success();
        reply.put("prodcode", p.getInt("code"));
        reply.put("MRP", p.getDouble("mrp"));
        reply.put("SALERATE", p.getDouble("rate"));
        reply.put("UNIT", p.getString("unit"));
        JSONArray schemes = p.optJSONArray("schemes");
        if (GetBool(req, "allowscheme") && schemes != null && schemes.length() > 0) {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < schemes.length(); i++) {
                JSONObject s = schemes.getJSONObject(i);
                JSONArray slab = new JSONArray();
                slab.put(s.getDouble("qty"));
                slab.put(s.optDouble("free", 0));
                slab.put(s.optDouble("freeper", 0));
                arr.put(slab);
            }
            reply.put("schemes", arr);
        }
        return reply;
    }

    /**
     * Products later than createdate: with loadprodsfromsalehistory, those in sale orders (of
     * party accode, or of any party when accode is 0) dated after it; with loadnewproducts, those
     * created after it. allowzerobalproducts 0 leaves out products with no balance.
     */
    private JSONObject GetProductsFromHistory(JSONObject req) throws Exception
    {
        SimpleDateFormat fmt = new SimpleDateFormat("d-M-yyyy", Locale.ROOT);
        fmt.setLenient(false);
        Date dtAfter;
        try {
            dtAfter = fmt.parse(req.getString("createdate"));
        } catch (Exception e) {
            return Error("Invalid date: " + req.optString("createdate", ""));
        }
        double nAcCode = req.optDouble("accode", 0);
        boolean bFromSaleHistory = GetBool(req, "loadprodsfromsalehistory");
        boolean bNewProducts = GetBool(req, "loadnewproducts");
        boolean bAllowZeroBal = GetBool(req, "allowzerobalproducts");

        ArrayList<Integer> codes = new ArrayList<>();
        if (bFromSaleHistory) {
            JSONArray orders = jsonData.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (nAcCode != 0 && o.getDouble("accode") != nAcCode) {
                    continue;
                }
                if (!fmt.parse(o.getString("date")).after(dtAfter)) {
                    continue;
                }
                JSONArray lines = o.getJSONArray("products");
                for (int j = 0; j < lines.length(); j++) {
                    int nCode = lines.getJSONObject(j).getInt("prodcode");
                    if (!codes.contains(nCode)) {
                        codes.add(nCode);
                    }
                }
            }
        }
        JSONArray products = jsonData.getJSONArray("products");
        if (bNewProducts) {
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (fmt.parse(p.getString("created")).after(dtAfter) && !codes.contains(p.getInt("code"))) {
                    codes.add(p.getInt("code"));
                }
            }
        }

        JSONArray records = new JSONArray();
        for (int nCode : codes) {
            JSONObject p = FindByKey(products, "code", nCode);
            if (p == null || (!bAllowZeroBal && p.getDouble("balqty") <= 0)) {
                continue;
            }
            JSONArray rec = new JSONArray();
            rec.put(p.getInt("code"));
            rec.put(p.getString("name"));
            rec.put(p.getString("unit"));
            rec.put(p.getDouble("rate"));
            rec.put(p.getDouble("mrp"));
            rec.put(p.getDouble("balqty"));
            rec.put(p.optString("alias", ""));
            rec.put(p.optString("shortname", ""));
            records.put(rec);
        }
        JSONObject reply = Success();
        reply.put("records", records);
        return reply;
    }

    //------------------------------ sale order ----------------------------------------------

    private JSONObject AddNewSaleOrder(JSONObject req) throws Exception
    {
        double nAcCode = req.optDouble("accode", 0);
        JSONObject party = FindByKey(jsonData.getJSONArray("parties"), "code", nAcCode);
        if (party == null) {
            return Error("Party with code " + (long) nAcCode + " not found");
        }
        if (party.optBoolean("blocked", false)) {
            return Error(party.optString("blockreason", "Party is blocked"));
        }
        JSONArray lines = req.optJSONArray("products");
        if (lines == null || lines.length() == 0) {
            return Error("Sale order has no products");
        }
        JSONArray savedLines = new JSONArray();
        double nNet = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            double nProdCode = line.optDouble("prodcode", 0);
            if (FindByKey(jsonData.getJSONArray("products"), "code", nProdCode) == null) {
                return Error("Product with code " + (long) nProdCode + " not found");
            }
            if (line.optDouble("qty", 0) <= 0) {
                return Error("Invalid quantity for product code " + (long) nProdCode);
            }
            JSONObject saved = new JSONObject();
            saved.put("prodcode", (int) nProdCode);
            saved.put("qty", line.optDouble("qty", 0));
            saved.put("scmqty", line.optDouble("scmqty", 0));
            saved.put("rate", line.optDouble("rate", 0));
            saved.put("mrp", line.optDouble("mrp", 0));
            saved.put("amount", line.optDouble("amount", 0));
            savedLines.put(saved);
            nNet += line.optDouble("amount", 0);
        }
        nNet = Math.round(nNet * 100) / 100.0;

        JSONArray orders = jsonData.getJSONArray("orders");
        int nInternal = 0;
        for (int i = 0; i < orders.length(); i++) {
            nInternal = Math.max(nInternal, orders.getJSONObject(i).getInt("internal"));
        }
        nInternal++;
        String strVchNo = "SO/" + nInternal;

        JSONObject order = new JSONObject();
        order.put("internal", nInternal);
        order.put("vchno", strVchNo);
        order.put("date", new SimpleDateFormat("d-M-yyyy", Locale.ROOT).format(new Date()));
        order.put("accode", party.getInt("code"));
        order.put("narration", req.optString("narration", ""));
        order.put("net", nNet);
        order.put("products", savedLines);
        orders.put(order);

        JSONObject reply = Success();
        reply.put("internal", nInternal);
        reply.put("vchno", strVchNo);
        reply.put("net", nNet);
        return reply;
    }

    //------------------------------ helpers -------------------------------------------------

    private static JSONObject Success() throws Exception
    {
        JSONObject reply = new JSONObject();
        reply.put("status", 1);
        return reply;
    }

    static JSONObject Error(String strMessage)
    {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", 0);
            reply.put("message", strMessage);
        } catch (Exception e) {
            // cannot happen for string values
        }
        return reply;
    }

    private static JSONObject FindByKey(JSONArray arr, String strKey, double nValue) throws Exception
    {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            if (o.has(strKey) && o.getDouble(strKey) == nValue) {
                return o;
            }
        }
        return null;
    }

    private static boolean ContainsInt(JSONArray arr, int nValue) throws Exception
    {
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getInt(i) == nValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a JSON boolean or a number (nonzero is true); a missing key is false.
     */
    private static boolean GetBool(JSONObject obj, String strKey)
    {
        Object value = obj.opt(strKey);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return false;
    }
}
