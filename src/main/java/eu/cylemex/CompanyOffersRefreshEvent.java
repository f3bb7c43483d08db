/*
 * Collects company offers into one public list to pass around as an event; addList appends in
 * order and keeps duplicates.
 */
package eu.cylemex;

import eu.cylemex.models.CompanyOffer;

import java.util.ArrayList;
import java.util.List;

public class CompanyOffersRefreshEvent {

    public CompanyOffersRefreshEvent(){
        companyOffers=new ArrayList<>();
    };
    public ArrayList<CompanyOffer> companyOffers;

    public void addList(List<CompanyOffer> companyOffers){
        this.companyOffers.addAll(companyOffers);
    }

}
