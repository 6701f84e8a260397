/*
 * Does the host platform's part for one job: reads the bank login's settings
 * (example/bank-login.properties, each overridable with -Dname=value) into the request context,
 * creates the plug-in's service as the host would, runs the job named on the command line and
 * prints the result as JSON, or the error message the plug-in raised.
 *   token | today-balance ACCOUNT CURRENCY | history-balance ACCOUNT CURRENCY START END
 *   | detail ACCOUNT START END          (dates as yyyy-MM-dd)
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Properties;

import kd.ebg.aqap.banks.cbs.opa.service.balance.HistoryBalanceImpl;
import kd.ebg.aqap.banks.cbs.opa.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.cbs.opa.service.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.cbs.opa.service.login.TokenUtil;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * HostExample has no numbered line for an overview, so its comments start here.
 */
public class HostExample {

    public static void main(String[] args) throws IOException {
        // The settings file path comes from the system property "settings", and
        // "example/bank-login.properties" is used when that property is absent. The reader is
        // closed after loading, and a missing file ends main with an IOException before any job
        // runs.
        Properties settings = new Properties();
        try (FileReader reader = new FileReader(System.getProperty("settings", "example/bank-login.properties"))) {
            settings.load(reader);
        }
        EBContext context = EBContext.getContext();
        // Only names present in the file reach the bank parameters. A -Dname=value override
        // replaces a file value, but a -D property that has no key in the file is ignored.
        settings.stringPropertyNames().forEach(name ->
                context.getBankParameters().put(name, System.getProperty(name, settings.getProperty(name))));
        // These are read after the overrides, so -DcustomId and -DbankLoginId take effect. If
        // either key is absent from the file, it is looked up as a missing key.
        context.setCustomID(context.getBankParameters().get("customId"));
        context.setBankLoginID(context.getBankParameters().get("bankLoginId"));

        BankAcnt acnt = new BankAcnt();
        // The token job takes no account, so it gets an empty account number here; the other jobs
        // read it from the second argument.
        acnt.setAccNo(args.length > 1 ? args[1] : "");
        Object result;
        try {
            // A missing argument, such as no job name or no CURRENCY, raises an index exception.
            // That exception is a RuntimeException, so it is printed by the catch below like a
            // plug-in error.
            switch (args[0]) {
                case "token":
                    TokenUtil tokenUtil = TokenUtil.getLoginAndOut();
                    // The token is asked for twice, so the output pairs the first token with the
                    // one the second call returns. CbsOpenApiTest expects that second call to
                    // issue a new token.
                    result = List.of(tokenUtil.loginSessionId4Query(), tokenUtil.loginSessionId4Query());
                    break;
                case "today-balance":
                case "history-balance":
                    BankBalanceRequest balanceRequest = new BankBalanceRequest();
                    balanceRequest.setAcnt(acnt);
                    balanceRequest.setBankCurrency(args[2]);
                    // Both balance jobs share the request set up above. Only the history job adds
                    // the date range, from arguments four and five.
                    if (args[0].equals("today-balance")) {
                        result = new TodayBalanceImpl().doBiz(balanceRequest);
                    } else {
                        // LocalDate.parse accepts only ISO dates such as 2026-12-02. A malformed
                        // date throws a DateTimeParseException, which is printed as an error.
                        balanceRequest.setStartDate(LocalDate.parse(args[3]));
                        balanceRequest.setEndDate(LocalDate.parse(args[4]));
                        result = new HistoryBalanceImpl().doBiz(balanceRequest);
                    }
                    break;
                case "detail":
                    BankDetailRequest detailRequest = new BankDetailRequest();
                    detailRequest.setAcnt(acnt);
                    detailRequest.setStartDate(LocalDate.parse(args[2]));
                    detailRequest.setEndDate(LocalDate.parse(args[3]));
                    // The detail job goes through hisDetail, not the host's doBiz paging loop.
                    result = new TodayDetailImpl().hisDetail(detailRequest);
                    break;
                default:
                    throw new IllegalArgumentException("unknown job: " + args[0]);
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + e.getMessage());
            return;
        }
        // PrettyFormat prints the response object indented across several lines.
        System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat));
    }
}
