/*
 * Queries the current balance of one account in one currency and maps each returned row to a
 * BalanceInfo. The flow matches the history query: pack builds and signs the body into the shared
 * field sign, configFactory sends that signature as a header, and doBiz either posts directly when
 * PostUtils.isApi() is true or defers to the superclass. This query sends no dates or paging. It
 * stamps each row with the local clock time and copies the available balance with no fallback and
 * no freeze balance.
 */
package kd.ebg.aqap.banks.cbs.opa.service.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cbs.opa.common.Constants;
import kd.ebg.aqap.banks.cbs.opa.service.util.PostUtils;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TodayBalanceImpl extends AbstractBalanceImpl implements ITodayBatchBalance {

    EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    /**
     * Holds the signature of the last body pack built. It is null before the first pack, and
     * configFactory reads it.
     */
    String sign = null;

    @Override
    public String pack(BankBalanceRequest request) {
        BankAcnt bankAcnt = request.getAcnt();
        String accNo = bankAcnt.getAccNo();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountNo", accNo);
        String currency = request.getBankCurrency();
        List<String> currencyList=new ArrayList<>();
        // Only the request's one currency is listed, so each call returns balances for a single
        // currency.
        currencyList.add(currency);
        jsonObject.put("currencyList", currencyList);
        String result = jsonObject.toJSONString();

        // The signature covers this exact string, so the posted body must stay byte-for-byte the
        // same.
        sign = PostUtils.getSignResult(result);

        return result;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request,String responseStr) {
        JSONObject jsonObject = JSONObject.parseObject(responseStr);

        String code = jsonObject.getString("code");
        String msg = jsonObject.getString("msg");

        // Any code other than "0" raises an error carrying the bank's msg.
        if (!StringUtils.equals(code,"0")){
            throw EBExceiptionUtil.serviceException(msg);
        }

        JSONObject data = jsonObject.getJSONObject("data");

        JSONArray list = data.getJSONArray("list");

        // A missing or empty list counts as an error, so a successful call always yields at least
        // one balance.
        if(list == null || list.size() == 0){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
                    "接口所返回数据为空。",
                    "TodayBalanceImpl_1", "ebg-aqap-banks-kdcbs-dc",
                    new Object[0] ));
        }

        BalanceInfo[] balances = new BalanceInfo[list.size()];

        for (int i = 0; i < list.size(); i++) {

            balances[i] = new BalanceInfo();

            JSONObject json = list.getJSONObject(i);

            String accountNo = json.getString("accountNo");
            // On this endpoint the ledger balance is named accountBalance, while the history
            // endpoint uses bankBalance.
            BigDecimal accountBalance = json.getBigDecimal("accountBalance");
            BigDecimal availableBalance = json.getBigDecimal("availableBalance");

            // 余额时间
            balances[i].setBalanceDateTime(LocalDateTime.now());
            // 可用金额
            balances[i].setAvailableBalance(availableBalance);
            // 账户余额
            balances[i].setCurrentBalance(accountBalance);

            // A fresh account object carries only the account number from the row.
            BankAcnt bankAcnt = new BankAcnt();
            balances[i].setBankAcnt(bankAcnt);

            // 账号
            bankAcnt.setAccNo(accountNo);
            // 货币
            String currency = json.getString("currency");
            // Rows without a currency fall back to the currency that was requested.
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
        return "accounts-current-balance";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("实时余额查询",
                "TodayBalanceImpl_2", "ebg-aqap-banks-kdcbs-dc",
                new Object[0] );
    }
    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Constants.CBS_ACCOUNTS_CURRENT_BALANCE);
        // The sign header comes from the preceding pack call on this instance.
        factory.setHttpHeader(Constants.HEADER_SIGN,sign);
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        // The direct path posts with PostUtils and parses the reply itself. Otherwise the
        // superclass drives the request.
        if(PostUtils.isApi()){
            try {
                String pack = pack(request);
                logger.info("实时余额查询请求：" + pack);
                String result = PostUtils.PostCbs(pack,Constants.CBS_ACCOUNTS_CURRENT_BALANCE);
                logger.info("实时余额查询请求返回：" + result);
                return this.parse(request,result);
            } catch (Exception e) {
                // All failures are logged once and rethrown as service exceptions, so callers see
                // a single exception type.
                logger.error("----------获取余额出错", e);
                throw EBExceiptionUtil.serviceException(e);
            }
        }else {
            return super.doBiz(request);
        }
    }

}
