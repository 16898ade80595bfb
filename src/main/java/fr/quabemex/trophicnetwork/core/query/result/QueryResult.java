/*
 * Generic query result holding two typed inputs and one typed result; subtypes give an unused
 * input the type Void.
 */
package fr.quabemex.trophicnetwork.core.query.result;

import fr.quabemex.trophicnetwork.core.query.QueryType;

public interface QueryResult<DataType1, DataType2, ResultType> extends
        QueryResultBase {

    public QueryType getQueryType();

    public void setData(DataType1 data1, DataType2 data2);

    public DataType1 getData1();

    public DataType2 getData2();

    public void setResult(ResultType result);

    public ResultType getResult();

}
