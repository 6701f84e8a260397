/*
 * Queries an account's transaction details from the bank's open API page by page and turns each
 * record into a DetailInfo. In API mode doBiz resets paging, then loops: pack builds and signs the
 * JSON body for the current page, the body is posted, and parse checks the response code and
 * advances the page while the bank reports more. parseDetail maps the records field by field and
 * derives a receipt number for each one. The signature that pack stores in the sign field is what
 * configFactory later places in the request header.
 */
package kd.ebg.aqap.banks.cbs.opa.service.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cbs.opa.common.Constants;
import kd.ebg.aqap.banks.cbs.opa.service.util.PostUtils;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TodayDetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {
    /**
     * Signature of the last body built by pack; configFactory reads it, so pack must run before it
     * for the header to match the body.
     */
    String sign = null;
    EBGLogger logger = EBGLogger.getInstance().getLogger(TodayDetailImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "transaction-detail";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询", "TodayDetailImpl_5", "ebg-aqap-banks-kdcbs-dc", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        BankAcnt acnt = bankDetailRequest.getAcnt();
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("currentPage", getCurrentPage());
        jsonObject.put("pageSize", Constants.PAGE_SIZE);

        jsonObject.put("startDate", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        jsonObject.put("endDate", bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        jsonObject.put("dateType", "0");

        String accNo = acnt.getAccNo();
        // An empty account number leaves accountNoList out of the body, so no account filter is
        // sent.
        if (accNo.length() > 0) {
            List<String> accountNoList = new ArrayList<>();
            accountNoList.add(accNo);
            jsonObject.put("accountNoList", accountNoList);
        }
        String result = jsonObject.toJSONString();
        // The signature covers the exact string returned, so the body must not be changed after
        // this point.
        sign = PostUtils.getSignResult(result);
        return result;
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return doBiz(request);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        JSONObject jsonObject = JSONObject.parseObject(responseStr);
        String code = jsonObject.getString("code");
        String msg = jsonObject.getString("msg");
        if (!StringUtils.equals(code, "0")) {
            throw EBExceiptionUtil.serviceException(msg);
        }

        JSONObject data = jsonObject.getJSONObject("data");
        if (data == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未查询到相关交易明细。", "TodayDetailImpl_1", "ebg-aqap-banks-kdcbs-dc", new Object[0]));
        }
        Boolean hasNextPage = data.getBoolean("hasNextPage");
        JSONArray listResult = data.getJSONArray("list");
        List<DetailInfo> detailInfos = new ArrayList<>(1);

        if (listResult.size() < 1) {
            setLastPage(true);
        } else {
            BankAcnt acnt = request.getAcnt();
            detailInfos = parseDetail(acnt, listResult);
            if (hasNextPage) {
                setLastPage(false);
                int currentPage = Integer.parseInt(this.getCurrentPage());
                this.setCurrentPage(++currentPage);
            } else {
                setLastPage(true);
            }
        }
        EBBankDetailResponse response = new EBBankDetailResponse();
        response.setDetails(detailInfos);
        return response;
    }

    /**
     * Account name, number, bank and login IDs come from bankAcnt, not from the record, and the
     * output keeps the array's order.
     */
    public static List<DetailInfo> parseDetail(BankAcnt bankAcnt, JSONArray jsonArr) {
        List<DetailInfo> list = new ArrayList<>(1);

        Map<String, Integer> countMap = new HashMap<>();

        for (int i = 0; i < jsonArr.size(); i++) {
            JSONObject json = jsonArr.getJSONObject(i);

            DetailInfo info = new DetailInfo();

            info.setAccName(bankAcnt.getAccName());
            info.setAccNo(bankAcnt.getAccNo());
            info.setBankName(bankAcnt.getBankName());
            info.setBankVersionID(bankAcnt.getBankVersionId());
            info.setBankLoginID(bankAcnt.getBankLoginId());

            String bankDetailNo = json.getString("bankSerialNumber");
            info.setBankDetailNo(bankDetailNo);


            info.setOppAccName(json.getString("oppositeName"));
            String oppositeAccount = json.getString("oppositeAccount");

            info.setOppAccNo(oppositeAccount);

            info.setOppBankName(json.getString("oppositeOpeningBank"));

            info.setCurrency(json.getString("currency"));

            Date bankTransactionDate = json.getDate("bankTransactionDate");
            // The bank timestamp is placed in the JVM's default zone, so transaction time and date
            // follow the server's zone setting.
            info.setTransTime(bankTransactionDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
            info.setTransDate(bankTransactionDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());


            // loanType "1" books incurredAmount as a debit. Any other value, including a missing
            // one, books it as a credit, and the unused side is set to zero.
            String loanType = json.getString("loanType");
            if (StringUtils.equals(loanType, "1")) {
                info.setDebitAmount(getBigDecimal(json.getString("incurredAmount")));
                info.setCreditAmount(BigDecimal.ZERO);
            } else {
                info.setDebitAmount(BigDecimal.ZERO);
                info.setCreditAmount(getBigDecimal(json.getString("incurredAmount")));
            }


            // Balance stays unset, not zero, when the record has no accountBalance.
            if (StringUtils.isNotEmpty(json.getString("accountBalance"))) {
                info.setBalance(getBigDecimal(json.getString("accountBalance")));
            }


            String purpose = json.getString("purpose");
            info.setExplanation(purpose);


            if (json.containsKey("erpSerialNumber")) {
                info.setPayBankDetailSeqID(json.getString("erpSerialNumber"));
            }


            // These fields, with the account number and formatted date, are what MatchRule derives
            // the receipt number from; the same JSON is also kept as the detail's jsonMap.
            String transactionSerialNumber = json.getString("transactionSerialNumber");

            String transferDate = LocalDateUtil.formatDate(info.getTransDate());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("transDate", transferDate);
            jsonObject.put("transactionSerialNumber", transactionSerialNumber);
            jsonObject.put("debitAmount", info.getDebitAmount());
            jsonObject.put("creditAmount", info.getCreditAmount());
            jsonObject.put("accNo", bankAcnt.getAccNo());
            jsonObject.put("amount", json.getString("incurredAmount"));
            jsonObject.put("loanType", loanType);

            String receiptNo = MatchRule.getInstance().getReceiptNo(bankAcnt.getAccNo(), transferDate,
                    jsonObject.toJSONString());


            // Repeated receipt numbers within one batch get a running suffix
            if (countMap.containsKey(receiptNo)) {
                // The first occurrence keeps the plain number, with count 0. A second identical
                // one becomes receiptNo-0001 and a third receiptNo-0002. The map is rebuilt on
                // every call, so duplicates across pages get no suffix.
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            info.setReceiptNo(receiptNo);
            info.setJsonMap(jsonObject.toJSONString());
            list.add(info);
        }

        return list;
    }

    /**
     * A null or non-numeric string makes this throw, which fails the whole page.
     */
    public static BigDecimal getBigDecimal(String obj) {
        return new BigDecimal(obj);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Constants.CBS_TRANSACTION_DETAIL);
        factory.setHttpHeader(Constants.HEADER_SIGN, sign);
    }

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        if (PostUtils.isApi()) {
            setCurrentPage("1");
            setLastPage(false);
            List<DetailInfo> list = new ArrayList<>(1);

            try {
                do {
                    String requestStr = pack(request);

                    logger.info("获取当日交易明细：" + requestStr);
                    String rspStr = PostUtils.PostCbs(requestStr, Constants.CBS_TRANSACTION_DETAIL);

                    logger.info("获取当日交易明细请求返回：" + rspStr);
                    EBBankDetailResponse response = parse(request, rspStr);

                    list.addAll(response.getDetails());
                } while (!isLastPage());
                return new EBBankDetailResponse(list);
            } catch (Exception e) {
                logger.error("----------获取交易明细出错", e);
                throw EBExceiptionUtil.serviceException(e);
            }
        } else {
            // Outside API mode the inherited flow handles the request.
            return super.doBiz(request);
        }
    }
}
