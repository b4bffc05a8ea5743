/*
 * Management interface that ESConnectionPool implements under the standard MBean naming pattern.
 * It exposes the retry and reconnect settings, the first-connection flag, the data source and the
 * configuration.
 */
package com.solvarel.db;

import com.solvarel.util.ESShopConfiguration;

public interface ESConnectionPoolMBean
{
    public int getQryattempts ();
    public boolean isReconnect_on_err ();
    public boolean isNew ();
    public ESDataSourceWrapper getDataSource ();
    
    public void setShopConfig ( ESShopConfiguration conf, String instanceName);
    public void setQryattempts (int new_value);
    public void setReconnect_on_err (boolean new_value);
    public void setNew (boolean new_value);
}
