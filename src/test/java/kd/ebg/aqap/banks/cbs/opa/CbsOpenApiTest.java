package kd.ebg.aqap.banks.cbs.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bank.OpenApiStub;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.cbs.opa.common.Constants;
import kd.ebg.aqap.banks.cbs.opa.service.balance.HistoryBalanceImpl;
import kd.ebg.aqap.banks.cbs.opa.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.cbs.opa.service.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.cbs.opa.service.login.TokenUtil;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs the plug-in's jobs against the bank stand-in, with the request context filled as the host
 * fills it.
 */
class CbsOpenApiTest {

    /**
     * Created once in startBank and stopped in stopBank. Every test talks to this same server.
     */
    static OpenApiStub bank;

    @BeforeAll
    static void startBank() throws Exception {
        JSONArray transactions = new JSONArray();
        // PAGE_SIZE + 2 rows fill one whole page and leave 2 rows for a second page. That makes
        // the detail service page at least once. Dates cycle by i % 3, so i = 4 gives 2026-12-02,
        // and every row is dated 2026-12-01 to 2026-12-03.
        for (int i = 0; i < Constants.PAGE_SIZE + 2; i++) {
            transactions.add(JSONObject.parseObject("{accountNo:'A1', bankSerialNumber:'B" + i + "', transactionSerialNumber:'T" + i
                    + "', bankTransactionDate:'2026-12-0" + (1 + i % 3) + " 10:00:00', loanType:'2', incurredAmount:'" + i + "', currency:'CNY'}"));
        }
        // Only history days 01, 02 and 04 exist. A query from 02 to 04 therefore keeps the 02 and
        // 04 rows and skips the 01 row.
        JSONObject data = JSONObject.parseObject("{apps: {app: 'secret'},"
                + " balances: [{accountNo: 'A1', currency: 'CNY', accountBalance: 100, availableBalance: 90},"
                + "  {accountNo: 'A1', currency: 'USD', accountBalance: 5, availableBalance: 5}],"
                + " history: [{accountNo: 'A1', currency: 'CNY', bankTransactionDate: '2026-12-01', bankBalance: 10},"
                + "  {accountNo: 'A1', currency: 'CNY', bankTransactionDate: '2026-12-02', bankBalance: 11},"
                + "  {accountNo: 'A1', currency: 'CNY', bankTransactionDate: '2026-12-04', bankBalance: 12}]}");
        data.put("transactions", transactions);
        // Port 0 lets the system choose a free port; fillContext reads the real port back from the
        // server address.
        bank = new OpenApiStub(0, data);
    }

    @AfterAll
    static void stopBank() {
        bank.server.stop(0);
    }

    @BeforeEach
    void fillContext() {
        // Runs before every test and rewrites these keys. A test that sets appSecret to "wrong" or
        // isApi to "false" therefore leaves the next test the defaults.
        EBContext.getContext().setCustomID("c1");
        EBContext.getContext().setBankLoginID("b1");
        Map<String, String> parameters = EBContext.getContext().getBankParameters();
        parameters.put("appId", "app");
        parameters.put("appSecret", "secret");
        parameters.put("url", "http://localhost:" + bank.server.getAddress().getPort());
        parameters.put("isApi", "true");
    }

    static BankAcnt acnt(String accNo) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        return acnt;
    }

    static BankBalanceRequest balanceRequest(String accNo, String currency) {
        BankBalanceRequest request = new BankBalanceRequest();
        request.setAcnt(acnt(accNo));
        request.setBankCurrency(currency);
        // Dates 2026-12-02 to 2026-12-04 select two of the three history rows: 11 on the 02 and 12
        // on the 04.
        request.setStartDate(LocalDate.parse("2026-12-02"));
        request.setEndDate(LocalDate.parse("2026-12-04"));
        return request;
    }

    static BankDetailRequest detailRequest(String accNo) {
        BankDetailRequest request = new BankDetailRequest();
        request.setAcnt(acnt(accNo));
        // The whole of December covers every transaction date, so the date filter drops none of
        // the A1 rows.
        request.setStartDate(LocalDate.parse("2026-12-01"));
        request.setEndDate(LocalDate.parse("2026-12-31"));
        return request;
    }

    @Test
    void tokenLogsInThenRefreshes() {
        TokenUtil tokenUtil = TokenUtil.getLoginAndOut();
        // A token the bank does not know (AE0004) is not valid, and the held token is dropped.
        assertFalse(tokenUtil.validToken("unknown"));
        int issued = bank.issued.get();
        String first = tokenUtil.loginSessionId4Query();
        // The first call leads to exactly one token being issued.
        assertEquals(issued + 1, bank.issued.get());
        String second = tokenUtil.loginSessionId4Query();
        assertEquals(issued + 3, bank.issued.get());
        assertNotEquals(first, second);
        assertTrue(bank.tokens.containsKey(second));
    }

    @Test
    void wrongAppSecretRaisesTheBanksMessage() {
        EBContext.getContext().getBankParameters().put("appSecret", "wrong");
        assertEquals("appId or appSecret is wrong",
                assertThrows(RuntimeException.class, () -> TokenUtil.getLoginAndOut().loginSessionId4Query()).getMessage());
        // Through the host's flow the bank rejects the sign header instead.
        EBContext.getContext().getBankParameters().put("isApi", "false");
        assertEquals("signature check failed", assertThrows(RuntimeException.class,
                () -> new TodayBalanceImpl().doBiz(balanceRequest("A1", "CNY"))).getMessage());
    }

    @Test
    void todayBalanceOfTheCurrencyAsked() {
        // The account has both a CNY and a USD row. Asking for USD must return only the USD row,
        // with balance 5.
        List<BalanceInfo> balances = new TodayBalanceImpl().doBiz(balanceRequest("A1", "USD")).getBalances();
        assertEquals(1, balances.size());
        assertEquals("A1", balances.get(0).getBankAcnt().getAccNo());
        assertEquals("USD", balances.get(0).getBankCurrency());
        assertEquals(new BigDecimal("5"), balances.get(0).getCurrentBalance());
    }

    @Test
    void historyBalanceThroughTheHostsFlow() {
        EBContext.getContext().getBankParameters().put("isApi", "false");
        List<BalanceInfo> balances = new HistoryBalanceImpl().doBiz(balanceRequest("A1", "CNY")).getBalances();
        assertEquals(2, balances.size());
        assertEquals(LocalDate.parse("2026-12-02"), balances.get(0).getBalanceDateTime().toLocalDate());
        assertEquals(new BigDecimal("12"), balances.get(1).getCurrentBalance());
    }

    @Test
    void emptyBalanceListRaises() {
        assertTrue(assertThrows(RuntimeException.class, () -> new TodayBalanceImpl().doBiz(balanceRequest("none", "CNY")))
                .getMessage().contains("接口所返回数据为空"));
    }

    @Test
    void historyRowsFallBack() {
        String reply = "{code: '0', data: {list: ["
                + "{accountNo: 'A1', currency: 'USD', bankTransactionDate: '2026-12-02', bankBalance: 10, availableBalance: 8, frozenBalance: 2},"
                + "{accountNo: 'A1', bankTransactionDate: '2026-12-03', bankBalance: 11, availableBalance: 0},"
                + "{accountNo: 'A1', bankTransactionDate: '2026-12-04', bankBalance: 12}]}}";
        // Calls parse on a hand-written reply, so no request is sent.
        List<BalanceInfo> balances = new HistoryBalanceImpl().parse(balanceRequest("A1", "CNY"), reply).getBalances();
        // Row one supplies every field, so its own availableBalance 8, frozenBalance 2 and
        // currency USD are kept.
        assertEquals(new BigDecimal("8"), balances.get(0).getAvailableBalance());
        assertEquals(new BigDecimal("2"), balances.get(0).getFreezeBalance());
        assertEquals("USD", balances.get(0).getBankCurrency());
        // Row two has availableBalance 0, and the test expects bankBalance 11 in its place. With
        // no frozenBalance the freeze balance stays null. With no currency the request's CNY is
        // used.
        assertEquals(new BigDecimal("11"), balances.get(1).getAvailableBalance());
        assertNull(balances.get(1).getFreezeBalance());
        assertEquals("CNY", balances.get(1).getBankCurrency());
        // Row three has no availableBalance, so bankBalance 12 is used as well.
        assertEquals(new BigDecimal("12"), balances.get(2).getAvailableBalance());
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void detailsCollectEveryPage() {
        List<DetailInfo> details = new TodayDetailImpl().hisDetail(detailRequest("A1")).getDetails();
        // All PAGE_SIZE + 2 rows must be collected across the pages.
        assertEquals(Constants.PAGE_SIZE + 2, details.size());
        // The last row, B(PAGE_SIZE + 1), must come last, which shows each page is appended in
        // order.
        assertEquals("B" + (Constants.PAGE_SIZE + 1), details.get(Constants.PAGE_SIZE + 1).getBankDetailNo());
        // An account with no transactions gives an empty list and no exception, unlike the balance
        // services.
        assertTrue(new TodayDetailImpl().hisDetail(detailRequest("none")).getDetails().isEmpty());
    }

    @Test
    void detailRecordsBookAndNumber() {
        String record = "{bankSerialNumber: 'B1', transactionSerialNumber: 'T1', bankTransactionDate: '2026-12-01 10:00:00', incurredAmount: '7'";
        // The first two records are identical and have loanType '1'. The third has no loanType.
        JSONArray records = JSONArray.parseArray("[" + record + ", loanType: '1'}, " + record + ", loanType: '1'}, " + record + "}]");
        List<DetailInfo> details = TodayDetailImpl.parseDetail(acnt("A1"), records);
        // loanType '1' books the amount 7 as a debit and sets the credit to zero.
        assertEquals(new BigDecimal("7"), details.get(0).getDebitAmount());
        assertEquals(BigDecimal.ZERO, details.get(0).getCreditAmount());
        // The duplicate record gets the first record's receipt number with "-0001" appended, so
        // the two stay apart.
        assertEquals(details.get(0).getReceiptNo() + "-0001", details.get(1).getReceiptNo());
        // Without loanType the amount is booked as a credit and the debit is zero.
        assertEquals(new BigDecimal("7"), details.get(2).getCreditAmount());
        assertEquals(BigDecimal.ZERO, details.get(2).getDebitAmount());
    }

    @Test
    void detailReplyWithoutDataRaises() {
        // A reply with code '0' but no data must raise the service's no-detail message rather than
        // return an empty result.
        assertEquals("未查询到相关交易明细。", assertThrows(RuntimeException.class,
                () -> new TodayDetailImpl().parse(detailRequest("A1"), "{code: '0'}")).getMessage());
    }
}
