package com.teltavo.datacontroller;

import com.teltavo.datacontroller.entity.IDataControllerAccount;
import com.teltavo.datacontroller.entity.IDataControllerAsset;
import com.teltavo.datacontroller.entity.IDataControllerAttribute;
import com.teltavo.datacontroller.entity.IDataControllerAttributeTimeSeriesMetadata;
import com.teltavo.datacontroller.entity.IDataControllerClassification;
import com.teltavo.datacontroller.entity.IDataControllerClassificationScheme;
import com.teltavo.datacontroller.entity.IDataControllerCorporateAction;
import com.teltavo.datacontroller.entity.IDataControllerCountry;
import com.teltavo.datacontroller.entity.IDataControllerCountryAttribute;
import com.teltavo.datacontroller.entity.IDataControllerCurrency;
import com.teltavo.datacontroller.entity.IDataControllerCurrencyAttribute;
import com.teltavo.datacontroller.entity.IDataControllerFactorAttribute;
import com.teltavo.datacontroller.entity.IDataControllerFactorRiskModel;
import com.teltavo.datacontroller.entity.IDataControllerPortfolio;
import com.teltavo.datacontroller.entity.IDataControllerReport;
import com.teltavo.datacontroller.entity.IDataControllerTag;
import com.teltavo.datacontroller.entity.IDataControllerTask;

/**
 * This interface provides methods for data access.
 */
public interface IDataController extends IDataControllerTransaction,
                                         IDataControllerAccount,
                                         IDataControllerAsset,
                                         IDataControllerAttribute,
                                         IDataControllerClassification,
                                         IDataControllerClassificationScheme,
                                         IDataControllerCurrency,
                                         IDataControllerCurrencyAttribute,
                                         IDataControllerFactorRiskModel,
                                         IDataControllerPortfolio,
                                         IDataControllerTag,
                                         IDataControllerTask,
                                         IDataControllerFactorAttribute,
                                         IDataControllerCountry,
                                         IDataControllerCountryAttribute,
                                         IDataControllerReport,
                                         IDataControllerAttributeTimeSeriesMetadata,
                                         IDataControllerCorporateAction {

    /**
     * Indicates if the DataSource is valid.
     *
     * @return Boolean indicating if the DataSource is valid
     */
    boolean isDataSourceValid();
}
