package com.torrotix.drivers.rally.soap.v1_05.domain;

/**
 * One page of a query's results, with the count of all results.
 */
public class QueryResult extends OperationResult {
    private DomainObject[] results;
    private long totalResultCount;

    public DomainObject[] getResults() {
        return results;
    }

    public void setResults(DomainObject[] results) {
        this.results = results;
    }

    public long getTotalResultCount() {
        return totalResultCount;
    }

    public void setTotalResultCount(long totalResultCount) {
        this.totalResultCount = totalResultCount;
    }
}
