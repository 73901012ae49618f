// Part of the stand-in for the distributor's server (see StubDistributorServer): answers the company
// look-up (MasterCompany) and the six reports (CRpt... classes, each Begin / Get...Page / End) from the
// masters in stubs/distributor-data.json and the vouchers in stubs/distributor-vouchers.json.
// A begun report keeps its rows in the connection's state until End.
package com.mirirel.mvwremotemrclient;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubReports
{
    static final String VOUCHERS_FILE = "stubs/distributor-vouchers.json";

    /** Dates in the requests and in the data files, e.g. "4-1-2027". */
    static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("d-M-yyyy");
    /** Bill dates shown in the outstanding report. */
    static final DateTimeFormatter BILL_DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** Stock whose batch expires within this many days after the to date is near expiry. */
    static final int NEAR_EXPIRY_DAYS = 90;

    private static JSONObject m_jsonVouchers = null;

    /** One row being summed: a product, party or area, with the rows under it (party or product). */
    static class CRow
    {
        double nCode;
        String strName;
        String strDetails;
        double nQty;
        double nAmount;
        TreeMap<String, CRow> subRows = new TreeMap<String, CRow>();
    }

    static JSONObject handle(JSONObject request, JSONObject data, Map<String,Object> state) throws Exception
    {
        String strClass = request.getString("ClassName");
        String strMethod = request.getString("MethodName");

        if (strClass.equals("MasterCompany")) {
            if (strMethod.equals("GetMatchingCompanyNameListForMR"))
                return GetMatchingCompanies(request, data);
            return Error("Unknown method " + strClass + "." + strMethod);
        }

        // CRptProductSale: BeginProductSaleReport, GetProductSaleReportPage, EndProductSaleReport
        String strReport = strClass.substring(4);
        String strStateKey = "StubReports." + strClass;
        if (strMethod.equals("Begin" + strReport + "Report")) {
            JSONObject reply = new JSONObject();
            JSONArray rows = new JSONArray();
            reply.put("status", 1);
            switch (strClass) {
                case "CRptStockAndSales":
                    BuildStockAndSales(request, data, rows, reply);
                    break;
                case "CRptProductSale":
                    BuildSale(request, data, true, rows, reply);
                    break;
                case "CRptPartySale":
                    BuildSale(request, data, false, rows, reply);
                    break;
                case "CRptAreaSale":
                    BuildAreaSale(request, data, rows, reply);
                    break;
                case "CRptOutstanding":
                    BuildOutstanding(request, data, rows, reply);
                    break;
                case "CRptPurchaseOrder":
                    BuildPurchaseOrder(request, data, rows, reply);
                    break;
                default:
                    return Error("Unknown report " + strClass);
            }
            reply.put("recordcount", rows.length());
            state.put(strStateKey, rows);
            return reply;
        }
        if (strMethod.equals("Get" + strReport + "ReportPage")) {
            JSONArray rows = (JSONArray) state.get(strStateKey);
            if (rows == null)
                return Error("Report not begun");
            // Pages are numbered from 1, as the activities ask for them.
            int nPageNo = request.getInt("pageno");
            int nPerPage = request.getInt("recordsperpage");
            JSONArray records = new JSONArray();
            if (nPageNo >= 1 && nPerPage >= 1) {
                for (int i = (nPageNo - 1) * nPerPage; i < rows.length() && i < nPageNo * nPerPage; i++)
                    records.put(rows.get(i));
            }
            JSONObject reply = new JSONObject();
            reply.put("status", 1);
            reply.put("records", records);
            return reply;
        }
        if (strMethod.equals("End" + strReport + "Report")) {
            state.remove(strStateKey);
            JSONObject reply = new JSONObject();
            reply.put("status", 1);
            return reply;
        }
        return Error("Unknown method " + strClass + "." + strMethod);
    }

    /** CMLCommon.IsStatusSuccess: status 0 is a failure and "message" carries the text. */
    static JSONObject Error(String strMessage) throws Exception
    {
        JSONObject reply = new JSONObject();
        reply.put("status", 0);
        reply.put("message", strMessage);
        return reply;
    }

    /** Companies whose name starts with the typed text (any case), at most RecordCountRequested: [code, name]. */
    static JSONObject GetMatchingCompanies(JSONObject request, JSONObject data) throws Exception
    {
        String strText = request.optString("TextToMatch").trim().toUpperCase();
        int nMax = request.optInt("RecordCountRequested", 30);
        JSONArray companies = data.getJSONArray("companies");
        JSONArray records = new JSONArray();
        for (int i = 0; i < companies.length() && records.length() < nMax; i++) {
            JSONObject company = companies.getJSONObject(i);
            if (company.getString("name").toUpperCase().startsWith(strText)) {
                JSONArray record = new JSONArray();
                record.put(company.getInt("compcode"));
                record.put(company.getString("name"));
                records.put(record);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("status", 1);
        reply.put("records", records);
        return reply;
    }

    static synchronized JSONObject GetVouchers() throws Exception
    {
        if (m_jsonVouchers == null)
            m_jsonVouchers = new JSONObject(new String(Files.readAllBytes(Paths.get(VOUCHERS_FILE)), StandardCharsets.UTF_8));
        return m_jsonVouchers;
    }

    static LocalDate ParseDate(String strDate)
    {
        return LocalDate.parse(strDate.trim(), DATE_FORMAT);
    }

    static double Round2(double nValue)
    {
        return Math.round(nValue * 100.0) / 100.0;
    }

    static Map<Integer, JSONObject> GetByCode(JSONObject data, String strList, String strCodeKey) throws Exception
    {
        Map<Integer, JSONObject> map = new HashMap<Integer, JSONObject>();
        JSONArray list = data.getJSONArray(strList);
        for (int i = 0; i < list.length(); i++)
            map.put(list.getJSONObject(i).getInt(strCodeKey), list.getJSONObject(i));
        return map;
    }

    /** The product of a voucher line when it belongs to the company, else null. */
    static JSONObject GetCompanyProduct(JSONObject line, Map<Integer, JSONObject> products, double nCompCode) throws Exception
    {
        JSONObject product = products.get(line.getInt("prodcode"));
        if (product == null || product.getDouble("compcode") != nCompCode)
            return null;
        return product;
    }

    static boolean IsInRange(LocalDate date, LocalDate dtFrom, LocalDate dtTo)
    {
        return !date.isBefore(dtFrom) && !date.isAfter(dtTo);
    }

    static CRow GetRow(TreeMap<String, CRow> rows, double nCode, String strName, String strDetails)
    {
        // Rows are ordered by name; the code keeps two equal names apart.
        String strKey = strName.toUpperCase() + "\u0000" + (long) nCode;
        CRow row = rows.get(strKey);
        if (row == null) {
            row = new CRow();
            row.nCode = nCode;
            row.strName = strName;
            row.strDetails = strDetails;
            rows.put(strKey, row);
        }
        return row;
    }

    /**
     * Sales (type sale) of the company's products inside the date range. Product sale: a heading row per
     * product [prodcode, name, unit, qty, amount] followed by a row per party [0, party, address, qty,
     * amount]. Party sale: a heading row per party [accode, name, address, qty, amount] followed by a row per
     * product [0, product, unit, qty, amount]. totalamount is the sum of the headings.
     */
    static void BuildSale(JSONObject request, JSONObject data, boolean bByProduct, JSONArray rows, JSONObject reply) throws Exception
    {
        double nCompCode = request.getDouble("compcode");
        LocalDate dtFrom = ParseDate(request.getString("fromdate"));
        LocalDate dtTo = ParseDate(request.getString("todate"));
        Map<Integer, JSONObject> products = GetByCode(data, "products", "code");
        Map<Integer, JSONObject> parties = GetByCode(data, "parties", "code");

        TreeMap<String, CRow> headings = new TreeMap<String, CRow>();
        JSONArray vouchers = GetVouchers().getJSONArray("vouchers");
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject vch = vouchers.getJSONObject(i);
            if (!vch.getString("type").equals("sale") || !IsInRange(ParseDate(vch.getString("date")), dtFrom, dtTo))
                continue;
            JSONObject party = parties.get(vch.getInt("partycode"));
            JSONArray lines = vch.getJSONArray("lines");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                JSONObject product = GetCompanyProduct(line, products, nCompCode);
                if (product == null)
                    continue;
                double nQty = line.getDouble("qty");
                double nAmount = nQty * line.getDouble("rate");
                CRow heading;
                CRow sub;
                if (bByProduct) {
                    heading = GetRow(headings, product.getInt("code"), product.getString("name"), product.getString("unit"));
                    sub = GetRow(heading.subRows, 0, party.getString("name"), party.getString("address"));
                }
                else {
                    heading = GetRow(headings, party.getInt("code"), party.getString("name"), party.getString("address"));
                    sub = GetRow(heading.subRows, 0, product.getString("name"), product.getString("unit"));
                }
                heading.nQty += nQty;
                heading.nAmount += nAmount;
                sub.nQty += nQty;
                sub.nAmount += nAmount;
            }
        }

        double nTotal = 0;
        for (CRow heading : headings.values()) {
            rows.put(SaleRecord(heading));
            for (CRow sub : heading.subRows.values())
                rows.put(SaleRecord(sub));
            nTotal += heading.nAmount;
        }
        reply.put("totalamount", Round2(nTotal));
    }

    static JSONArray SaleRecord(CRow row) throws Exception
    {
        JSONArray record = new JSONArray();
        record.put(row.nCode);
        record.put(row.strName);
        record.put(row.strDetails);
        record.put(row.nQty);
        record.put(Round2(row.nAmount));
        return record;
    }

    /** Sales of the company's products inside the range per area of the party: [areacode, area, amount]. */
    static void BuildAreaSale(JSONObject request, JSONObject data, JSONArray rows, JSONObject reply) throws Exception
    {
        double nCompCode = request.getDouble("compcode");
        LocalDate dtFrom = ParseDate(request.getString("fromdate"));
        LocalDate dtTo = ParseDate(request.getString("todate"));
        Map<Integer, JSONObject> products = GetByCode(data, "products", "code");
        Map<Integer, JSONObject> parties = GetByCode(data, "parties", "code");
        Map<Integer, JSONObject> areas = GetByCode(data, "areas", "areacode");

        TreeMap<String, CRow> areaRows = new TreeMap<String, CRow>();
        JSONArray vouchers = GetVouchers().getJSONArray("vouchers");
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject vch = vouchers.getJSONObject(i);
            if (!vch.getString("type").equals("sale") || !IsInRange(ParseDate(vch.getString("date")), dtFrom, dtTo))
                continue;
            JSONObject area = areas.get(parties.get(vch.getInt("partycode")).getInt("areacode"));
            JSONArray lines = vch.getJSONArray("lines");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                if (GetCompanyProduct(line, products, nCompCode) == null)
                    continue;
                CRow row = GetRow(areaRows, area.getInt("areacode"), area.getString("name"), "");
                row.nAmount += line.getDouble("qty") * line.getDouble("rate");
            }
        }

        double nTotal = 0;
        for (CRow row : areaRows.values()) {
            JSONArray record = new JSONArray();
            record.put(row.nCode);
            record.put(row.strName);
            record.put(Round2(row.nAmount));
            rows.put(record);
            nTotal += row.nAmount;
        }
        reply.put("totalamount", Round2(nTotal));
    }

    /**
     * Unpaid bills of the company (no date range is sent): [party, address, billno, balance] plus the bill
     * date when the server's version has it (MVWP 2.35 on, as CConnectedMRData decides).
     */
    static void BuildOutstanding(JSONObject request, JSONObject data, JSONArray rows, JSONObject reply) throws Exception
    {
        double nCompCode = request.getDouble("compcode");
        Map<Integer, JSONObject> parties = GetByCode(data, "parties", "code");
        JSONObject server = data.getJSONObject("server");
        boolean bBillDate = server.getString("application_name").equals("MVWP")
                && (server.getInt("version_major") > 2 || (server.getInt("version_major") == 2 && server.getInt("version_minor") >= 35));

        TreeMap<String, JSONArray> records = new TreeMap<String, JSONArray>();
        double nTotal = 0;
        JSONArray bills = GetVouchers().getJSONArray("outstanding");
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (bill.getDouble("compcode") != nCompCode || bill.getDouble("balance") <= 0)
                continue;
            JSONObject party = parties.get(bill.getInt("partycode"));
            LocalDate dtBill = ParseDate(bill.getString("date"));
            JSONArray record = new JSONArray();
            record.put(party.getString("name"));
            record.put(party.getString("address"));
            record.put(bill.getString("billno"));
            record.put(bill.getDouble("balance"));
            if (bBillDate)
                record.put(dtBill.format(BILL_DATE_FORMAT));
            // Oldest bill first.
            records.put(dtBill.toString() + bill.getString("billno") + "\u0000" + i, record);
            nTotal += bill.getDouble("balance");
        }
        for (JSONArray record : records.values())
            rows.put(record);
        reply.put("totalamount", Round2(nTotal));
    }

    /** Purchase orders inside the range per product of the company: [product, unit, qty, amount]. */
    static void BuildPurchaseOrder(JSONObject request, JSONObject data, JSONArray rows, JSONObject reply) throws Exception
    {
        double nCompCode = request.getDouble("compcode");
        LocalDate dtFrom = ParseDate(request.getString("fromdate"));
        LocalDate dtTo = ParseDate(request.getString("todate"));
        Map<Integer, JSONObject> products = GetByCode(data, "products", "code");

        TreeMap<String, CRow> productRows = new TreeMap<String, CRow>();
        JSONArray vouchers = GetVouchers().getJSONArray("vouchers");
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject vch = vouchers.getJSONObject(i);
            if (!vch.getString("type").equals("purchaseorder") || !IsInRange(ParseDate(vch.getString("date")), dtFrom, dtTo))
                continue;
            JSONArray lines = vch.getJSONArray("lines");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                JSONObject product = GetCompanyProduct(line, products, nCompCode);
                if (product == null)
                    continue;
                CRow row = GetRow(productRows, product.getInt("code"), product.getString("name"), product.getString("unit"));
                row.nQty += line.getDouble("qty");
                row.nAmount += line.getDouble("qty") * line.getDouble("rate");
            }
        }

        double nTotal = 0;
        for (CRow row : productRows.values()) {
            JSONArray record = new JSONArray();
            record.put(row.strName);
            record.put(row.strDetails);
            record.put(row.nQty);
            record.put(Round2(row.nAmount));
            rows.put(record);
            nTotal += row.nAmount;
        }
        reply.put("totalordamt", Round2(nTotal));
    }

    /**
     * A row per product of the company with a sale, sale return, purchase or purchase return inside the
     * range: [name, unit, sale qty, sale amount, closing qty, closing value (closing qty * rate), near-expiry
     * qty, opening qty, purchase qty, sale return qty, purchase return qty, sales of the month before the from
     * date's month, sales of the month before that]. Opening = opening stock of the year + purchases - purchase
     * returns - sales + sale returns before the from date. Near expiry = stock of batches (opening stock and
     * purchases up to the to date) expiring within NEAR_EXPIRY_DAYS after the to date, at most the closing qty.
     */
    static void BuildStockAndSales(JSONObject request, JSONObject data, JSONArray rows, JSONObject reply) throws Exception
    {
        double nCompCode = request.getDouble("compcode");
        LocalDate dtFrom = ParseDate(request.getString("fromdate"));
        LocalDate dtTo = ParseDate(request.getString("todate"));
        LocalDate dtNearExpiry = dtTo.plusDays(NEAR_EXPIRY_DAYS);
        LocalDate dtLastMonth1 = dtFrom.withDayOfMonth(1).minusMonths(1);
        LocalDate dtLastMonth2 = dtFrom.withDayOfMonth(1).minusMonths(2);
        Map<Integer, JSONObject> products = GetByCode(data, "products", "code");

        // Per product code: 0 opening, 1 purchase, 2 purchase return, 3 sale, 4 sale amount, 5 sale return,
        // 6 near-expiry batches, 7 last month 1 sales, 8 last month 2 sales, 9 moved inside the range (1/0).
        Map<Integer, double[]> sums = new HashMap<Integer, double[]>();
        JSONArray opening = GetVouchers().getJSONArray("openingstock");
        for (int i = 0; i < opening.length(); i++) {
            JSONObject line = opening.getJSONObject(i);
            if (GetCompanyProduct(line, products, nCompCode) == null)
                continue;
            double[] sum = GetSums(sums, line.getInt("prodcode"));
            sum[0] += line.getDouble("qty");
            if (!ParseDate(line.getString("expiry")).isAfter(dtNearExpiry))
                sum[6] += line.getDouble("qty");
        }

        JSONArray vouchers = GetVouchers().getJSONArray("vouchers");
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject vch = vouchers.getJSONObject(i);
            String strType = vch.getString("type");
            if (strType.equals("purchaseorder"))
                continue;
            LocalDate date = ParseDate(vch.getString("date"));
            if (date.isAfter(dtTo))
                continue;
            boolean bBefore = date.isBefore(dtFrom);
            JSONArray lines = vch.getJSONArray("lines");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                if (GetCompanyProduct(line, products, nCompCode) == null)
                    continue;
                double[] sum = GetSums(sums, line.getInt("prodcode"));
                double nQty = line.getDouble("qty");
                switch (strType) {
                    case "purchase":
                        if (bBefore)
                            sum[0] += nQty;
                        else
                            sum[1] += nQty;
                        if (!ParseDate(line.getString("expiry")).isAfter(dtNearExpiry))
                            sum[6] += nQty;
                        break;
                    case "purchasereturn":
                        if (bBefore)
                            sum[0] -= nQty;
                        else
                            sum[2] += nQty;
                        break;
                    case "sale":
                        if (bBefore)
                            sum[0] -= nQty;
                        else {
                            sum[3] += nQty;
                            sum[4] += nQty * line.getDouble("rate");
                        }
                        if (!date.isBefore(dtLastMonth1) && date.isBefore(dtLastMonth1.plusMonths(1)))
                            sum[7] += nQty;
                        if (!date.isBefore(dtLastMonth2) && date.isBefore(dtLastMonth2.plusMonths(1)))
                            sum[8] += nQty;
                        break;
                    case "salereturn":
                        if (bBefore)
                            sum[0] += nQty;
                        else
                            sum[5] += nQty;
                        break;
                }
                if (!bBefore)
                    sum[9] = 1;
            }
        }

        TreeMap<String, JSONArray> records = new TreeMap<String, JSONArray>();
        double nTotalSale = 0;
        double nTotalClosing = 0;
        for (Map.Entry<Integer, double[]> entry : sums.entrySet()) {
            double[] sum = entry.getValue();
            if (sum[9] == 0)
                continue;
            JSONObject product = products.get(entry.getKey());
            double nClosing = sum[0] + sum[1] - sum[2] - sum[3] + sum[5];
            double nClosingValue = Round2(nClosing * product.getDouble("rate"));
            JSONArray record = new JSONArray();
            record.put(product.getString("name"));
            record.put(product.getString("unit"));
            record.put(sum[3]);
            record.put(Round2(sum[4]));
            record.put(nClosing);
            record.put(nClosingValue);
            record.put(Math.max(0, Math.min(sum[6], nClosing)));
            record.put(sum[0]);
            record.put(sum[1]);
            record.put(sum[5]);
            record.put(sum[2]);
            record.put(sum[7]);
            record.put(sum[8]);
            records.put(product.getString("name").toUpperCase() + "\u0000" + entry.getKey(), record);
            nTotalSale += sum[4];
            nTotalClosing += nClosingValue;
        }
        for (JSONArray record : records.values())
            rows.put(record);
        reply.put("totalsaamt", Round2(nTotalSale));
        reply.put("totalclamt", Round2(nTotalClosing));
    }

    static double[] GetSums(Map<Integer, double[]> sums, int nProdCode)
    {
        double[] sum = sums.get(nProdCode);
        if (sum == null) {
            sum = new double[10];
            sums.put(nProdCode, sum);
        }
        return sum;
    }
}
