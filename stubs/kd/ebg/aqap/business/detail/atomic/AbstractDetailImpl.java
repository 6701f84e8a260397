/*
 * Stand-in for the host platform's transaction detail service base, with its paging state.
 * doBiz is the host's own flow: from page "1", pack, a new connection that the service
 * configures, send and parse, until the service says it is on the last page.
 */
package kd.ebg.aqap.business.detail.atomic;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractDetailImpl {

    private String currentPage = "1";
    private boolean lastPage;

    public abstract String pack(BankDetailRequest request);

    public abstract EBBankDetailResponse parse(BankDetailRequest request, String responseStr);

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract void configFactory(ConnectionFactory factory);

    public abstract boolean isSupportPage();

    public String getCurrentPage() { return currentPage; }
    public void setCurrentPage(String currentPage) { this.currentPage = currentPage; }
    public void setCurrentPage(int currentPage) { this.currentPage = String.valueOf(currentPage); }
    public boolean isLastPage() { return lastPage; }
    public void setLastPage(boolean lastPage) { this.lastPage = lastPage; }

    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        setCurrentPage("1");
        setLastPage(!isSupportPage());
        List<DetailInfo> details = new ArrayList<>();
        do {
            String body = pack(request);
            ConnectionFactory factory = new ConnectionFactory();
            configFactory(factory);
            details.addAll(parse(request, factory.send(body)).getDetails());
        } while (!isLastPage());
        return new EBBankDetailResponse(details);
    }
}
