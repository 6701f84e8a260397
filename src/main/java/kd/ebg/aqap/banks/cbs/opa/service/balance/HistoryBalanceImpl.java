/*
 * Queries the historical balances of one account in one currency over the request's date range,
 * and turns the response rows into BalanceInfo objects. pack builds the JSON body and stores its
 * signature in the instance field sign. configFactory then puts that signature into the header, so
 * pack must run first on the same instance. When PostUtils.isApi() is true, doBiz packs the body,
 * posts it itself and parses the reply. Otherwise it hands the whole request to the superclass
 * flow. parse accepts only code "0" and a non-empty list, and fills gaps in each row with
 * fallbacks.
 */
package kd.ebg.aqap.banks.cbs.opa.service.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cbs.opa.common.Constants;
import kd.ebg.aqap.banks.cbs.opa.service.util.PostUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class HistoryBalanceImpl extends AbstractBalanceImpl implements IHisBatchBalance {

    EBGLogger logger = EBGLogger.getInstance().getLogger(HistoryBalanceImpl.class);

    /**
     * Signature of the most recent body built by pack. It is null until pack has run, and
     * configFactory sends whatever value it holds at that moment.
     */
    String sign = null;

    @Override
    public String pack(BankBalanceRequest request) {
        BankAcnt bankAcnt = request.getAcnt();
        String accNo = bankAcnt.getAccNo();
        // Both ends of the range are taken from the request and sent as zero-padded ISO dates,
        // with no check that the start comes before the end.
        String startDate = request.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String endDate = request.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountNo", accNo);
        String currency = request.getBankCurrency();
        // The API accepts a list of currencies, but only the request's single currency is sent, so
        // each call covers one currency.
        List<String> currencyList=new ArrayList<>();
        currencyList.add(currency);
        jsonObject.put("currencyList", currencyList);
        jsonObject.put("transactionStartDate", startDate);
        jsonObject.put("transactionEndDate", endDate);
        jsonObject.put("currentPage", Constants.CURRENT_PAGE);
        jsonObject.put("pageSize", Constants.PAGE_SIZE);
        String result = jsonObject.toJSONString();

        // The signature is computed over this exact string, so the body that gets posted must be
        // this same string, unchanged.
        sign = PostUtils.getSignResult(result);

        return result;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request,String responseStr) {
        JSONObject jsonObject = JSONObject.parseObject(responseStr);

        String code = jsonObject.getString("code");
        String msg = jsonObject.getString("msg");

        // Any code other than the string "0" aborts the call, using the bank's msg as the
        // exception message.
        if (!StringUtils.equals(code,"0")){
            throw EBExceiptionUtil.serviceException(msg);
        }

        JSONObject data = jsonObject.getJSONObject("data");

        JSONArray list = data.getJSONArray("list");

        // A missing or empty list is raised as an error instead of being returned as an empty
        // response, so callers never receive zero rows.
        if(list == null || list.size() == 0){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
                    "请求接口错误：错误代码：接口所返回数据为空。",
                    "HistoryBalanceImpl_1", "ebg-aqap-banks-kdcbs-dc",
                    new Object[0] ));
        }

        BalanceInfo[] balances = new BalanceInfo[list.size()];

        for (int i = 0; i < list.size(); i++) {

            balances[i] = new BalanceInfo();

            JSONObject json = list.getJSONObject(i);

            String accountNo = json.getString("accountNo");
            // This endpoint reports the ledger balance under bankBalance, while the
            // current-balance endpoint names it accountBalance.
            BigDecimal accountBalance = json.getBigDecimal("bankBalance");
            BigDecimal availableBalance = json.getBigDecimal("availableBalance");
            // LocalDate.parse needs ISO yyyy-MM-dd. Any other format throws, and the catch in
            // doBiz then rewraps the error.
            String bankTransactionDate = json.getString("bankTransactionDate");

            // 交易日期
            balances[i].setBalanceDateTime(LocalDate.parse(bankTransactionDate).atStartOfDay());
            // 可用金额
            if (availableBalance != null && availableBalance.compareTo(BigDecimal.ZERO)>0) {
                balances[i].setAvailableBalance(availableBalance);
            }else {
                balances[i].setAvailableBalance(accountBalance);
            }

            // The freeze balance is set only when the key exists. A key present with a null value
            // still sets null.
            if (json.containsKey("frozenBalance")) {
                balances[i].setFreezeBalance(json.getBigDecimal("frozenBalance"));
            }
            // 账户余额
            balances[i].setCurrentBalance(accountBalance);

            // A new BankAcnt is built that holds only the account number echoed in the row. The
            // request's account object is not reused.
            BankAcnt bankAcnt = new BankAcnt();
            balances[i].setBankAcnt(bankAcnt);
            // 账号
            bankAcnt.setAccNo(accountNo);
            // 货币
            String currency = json.getString("currency");
            // A row without a currency inherits the currency that was queried.
            if(StringUtils.isNotEmpty(currency)){
                balances[i].setBankCurrency(currency);
            }else {
                balances[i].setBankCurrency(request.getBankCurrency());
            }
        }

        List<BalanceInfo> balanceInfoList = new ArrayList<>(balances.length);
        Collections.addAll(balanceInfoList, balances);

        return new EBBankBalanceResponse(balanceInfoList);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "accounts-history-balance";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询",
                "HistoryBalanceImpl_4", "ebg-aqap-banks-kdcbs-dc",
                new Object[0] );
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Constants.CBS_ACCOUNTS_HISTORY_BALANCE);
        // Sends the signature from the last pack call, so this must run after pack for the header
        // to match the body.
        factory.setHttpHeader(Constants.HEADER_SIGN,sign);
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {

        // The direct-post path skips the superclass flow entirely and uses the path constant
        // itself.
        if(PostUtils.isApi()){
            try {
                String requestStr = pack(request);
                logger.info("历史余额查询请求：" + requestStr);
                String result = PostUtils.PostCbs(requestStr, Constants.CBS_ACCOUNTS_HISTORY_BALANCE);
                logger.info("历史余额查询请求返回：" + result);
                return this.parse(request,result);
            } catch (Exception e) {
                logger.error("----------获取余额出错", e);
                throw EBExceiptionUtil.serviceException(e);
            }
        }else {
            return super.doBiz(request);
        }
    }
}
