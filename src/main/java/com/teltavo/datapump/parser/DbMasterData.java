/*
 * Loads a model's master data for one date from a zip archive that may contain only the entries
 * Master, Currency and version. populate checks the version, lets MasterHelper parse Master into
 * assets and attributes, and reads the binary Currency records into maps of descriptions, exchange
 * rates and risk-free rates keyed by currency code. createCurrencyAtttrSets then builds the
 * Currency objects and a per-asset currency map from the "Currency" attribute, and
 * createCurrenciesAttributes builds three CurrencyAttributes that need those Currency objects.
 * removeClassification runs last and drops the per-currency membership attributes from the
 * attribute map. IO failures are rethrown as ConnectionFailedException.
 */
package com.teltavo.datapump.parser;

import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DbMasterData extends DbParser
{
	public final static String EXCHANGE_RATE="Exchange Rate";
	public final static String RISK_FREE_RATE="Risk-Free Rate";
	public final static String CUM_RISK_FREE_RATE="Cumulative RFR";
	/**
	 * Set to true, so removeClassification always strips the per-currency attributes once the
	 * currency map has been built from them.
	 */
	private final static boolean EXCLUDE_SECURITIES_CLASSIFICATION= true;
	/**
	 * This and the next three maps are keyed by currency code and filled only by loadCurrencyData;
	 * the getters return them live.
	 */
	private final SortedMap<String,String> currencyDescriptions=new TreeMap<String,String>();
	private final SortedMap<String,Double> exchangeRatesMap =new TreeMap<String, Double>();
	private final SortedMap<String,Double> riskFreeRatesMap = new TreeMap<String, Double>();   
	private final SortedMap<String,Double> cumRiskFreeRatesMap=new TreeMap<String, Double>();   
	private final Map<String,Asset> assets;
	/**
	 * Replaced with an unmodifiable view at the end of createCurrencyAtttrSets, after all
	 * currencies have been added.
	 */
	private Map<String,Currency> currencies;
	private final SortedMap<String,Attribute<?>> attributes;
	private final SortedMap<String,CurrencyAttribute> currencyAttributes;
	private final String modelName;
	/**
	 * The currency of each asset, taken from the values of the "Currency" string attribute.
	 */
	private final SortedMap<Asset, Currency> currencyMap;
	private final boolean addPrefix;
	/**
	 * Names of the per-currency attributes, which removeClassification later removes.
	 */
	private final Set<String> securities = new HashSet<String>();
		

    public DbMasterData(final String dir, final String modelName, final LocalDate date) {
        this(dir, modelName, date, false);
    }
    
	public DbMasterData(final String dir, final String modelName,final LocalDate date,final boolean addPrefix) {	
		// DbParser stores only the path and the date here; this class reads the zip directly and
		// never opens a Derby connection.
		super(TeltavoDataType.MASTER.getFilePath(dir, modelName, date));
		this.attributes=new TreeMap<String, Attribute<?>>();
		this.modelName=modelName;
		this.currencies=new TreeMap<String, Currency>();
		this.currencyAttributes=new TreeMap<String, CurrencyAttribute>();
		currencyMap=new TreeMap<Asset, Currency>();
		this.addPrefix=addPrefix;
		this.assets=new TreeMap<String, Asset>();
		populate(getPath());
	}
	
	
	/**
	 * Reads two big-endian ints. The first must be 2, and the second is read and ignored. If
	 * reading fails the value stays -1, so the check below still throws. The stream is closed in
	 * every case.
	 */
	private void checkVersion(InputStream inputStream){
		int dbMajorVersion=-1;
		DataInputStream is = new DataInputStream(inputStream);
		try{
			dbMajorVersion = is.readInt();
			is.readInt();
		}catch(IOException e1){
			e1.printStackTrace();
		}finally{
			try{
				inputStream.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		
		if(dbMajorVersion!=2)
			throw new IllegalArgumentException("Wrong dbversion, expected is 2.1");
	}
	
	
	/**
	 * Needs the currencies map from createCurrencyAtttrSets to turn codes into Currency keys.
	 * Every code has an exchange rate, because loadCurrencyData always stores one. A risk-free
	 * rate of 3.0 is stored as 0.03, while the cumulative rate is copied unchanged. Codes whose
	 * rates were NaN are missing from those two attributes.
	 */
	private void createCurrenciesAttributes(){
		    Map<Currency,Double> exchangeRates = new TreeMap<Currency, Double>();
	        Map<Currency,Double> rfRates = new TreeMap<Currency, Double>();
	        Map<Currency,Double> cumRfRates = new TreeMap<Currency, Double>();
	        for (String currencyCode : exchangeRatesMap.keySet()){
	            double exchangeRate = exchangeRatesMap.get(currencyCode);
	            Double riskFreeRate = riskFreeRatesMap.get(currencyCode);
	            Double cumRiskFreeRate = cumRiskFreeRatesMap.get(currencyCode);
	            
	            Currency currency = currencies.get(currencyCode);
	            exchangeRates.put(currency, exchangeRate);
	            if(riskFreeRate!=null){
	            	double percentage=riskFreeRate/100.0; // stored in percent, converted to a fraction
	            	rfRates.put(currency, percentage);
	            }
	                
	            if(cumRiskFreeRate!=null)
	                cumRfRates.put(currency, cumRiskFreeRate);
	        }
   

	        
	        CurrencyAttribute exchangeRatesCAS = new CurrencyAttribute(EXCHANGE_RATE, exchangeRates, getDate());
	        currencyAttributes.put(exchangeRatesCAS.getName(), exchangeRatesCAS);
	        // Only the exchange-rate attribute gets a tag.
	        exchangeRatesCAS.addTag(Tag.EXCHANGE_RATES);
	        

	        CurrencyAttribute riskFreeRatesCAS = new CurrencyAttribute(RISK_FREE_RATE, rfRates, getDate());
	        currencyAttributes.put(riskFreeRatesCAS.getName(), riskFreeRatesCAS);

	        
	        CurrencyAttribute cumRiskFreeRatesCAS = new CurrencyAttribute(CUM_RISK_FREE_RATE, cumRfRates, getDate());
	        currencyAttributes.put(cumRiskFreeRatesCAS.getName(), cumRiskFreeRatesCAS);
	 
		
	}
	
	/**
	 * Creates one double attribute per currency code, named by the bare code without the "market."
	 * prefix, plus a Currency object for each code. Each asset in the "Currency" attribute then
	 * gets 1.0 in the attribute named by its currency ID, and that currency is recorded in
	 * currencyMap. These attributes mark which assets are denominated in which currency.
	 */
	private void createCurrencyAtttrSets(){
	    for(Map.Entry<String,String> e:currencyDescriptions.entrySet()){
	        String name=e.getKey();
	        String description=e.getValue();
	        
	        Attribute<Double> ats=Attribute.getDoubleInstance(name, description + " Denominated Assets", getDate(), UnitType.NUMBER, null, null);
	        attributes.put(name, ats);
	        securities.add(name);
	        currencies.put(name, new Currency(name, description));
	    }
	    currencies = Collections.unmodifiableMap(currencies);
	    
	    // This local variable hides the currencyMap field; the field is reached below through
	    // this.currencyMap.
	    String currencyMap = "Currency";
	    if (addPrefix)
	        currencyMap = "market." + currencyMap;
	        
	    // Null when MasterHelper produced no "Currency" attribute; then no asset gets a currency.
	    Attribute<String> currencyAttribute= Attribute.cast(attributes.get(currencyMap),String.class);
	    if(currencyAttribute!=null){
	        for (Map.Entry<Asset, String> attr : currencyAttribute.entrySet()) {
	        	String currencyID = attr.getValue();
	        	Asset asset = attr.getKey();
	        	Attribute<Double> attribute = Attribute.cast((Attribute) getAttributes().get(currencyID), Double.class);
	        	attribute.put(asset, 1.0);
	        	Currency cur= getCurrency(currencyID);
	        	this.currencyMap.put(asset, cur);
	        }
	    }
	}
	
	

		public final Asset getAsset(String teltavoID){
			return assets.get(teltavoID);
		}
		
		/**
		 * Returns a copy, unlike getAttributes and the rate getters, which return the live maps.
		 */
		public final SortedMap<String,Asset> getAssets(){
			return new TreeMap<String, Asset>(assets);
		}
		
		
		public final SortedMap<String,Attribute<?>> getAttributes(){
	        return attributes;
	}
		
		public final SortedMap<String,Double> getCumRiskFreeRates(){
			return cumRiskFreeRatesMap;
		}
		
		public final Set<Currency> getCurrencies(){
			// A new sorted set of all loaded currencies.
			return new TreeSet<Currency>(currencies.values());
		}
		
		public final Currency getCurrency(String name){
			return currencies.get(name);
		}
		
		public final CurrencyAttribute getCurrencyAttribute(String name){
			return currencyAttributes.get(name);
		}
		
		public final SortedMap<String,CurrencyAttribute> getCurrencyAttributes(){
	        return currencyAttributes;
	}

		public SortedMap<Asset, Currency> getCurrencyMap() {
			return currencyMap;
		}

		public final SortedMap<String,Double> getExchangeRates(){
			return exchangeRatesMap;
		}
		
		
		public final SortedMap<String,Double> getRiskFreeRates(){
			return riskFreeRatesMap;
		}
		


		/**
		 * Each record is a 5-byte code padded with zero bytes, then one length byte and that many
		 * description bytes, then three doubles: exchange rate, risk-free rate and cumulative
		 * risk-free rate. The loop reads records until readFully or readDouble hits the end of the
		 * stream. For example, the code bytes U S D 0 0 stop at index 3 and give "USD".
		 */
		private void loadCurrencyData(InputStream inputStream){
			DataInputStream is = new DataInputStream(inputStream);
			String currentCurrencyDesc;
			String currentCurrencyCode;
			double currentExchangeRate;
			double currentCumulativeRiskFreeRate;
			double riskFreeRate;
			byte[] buf = new byte[128];
			int strCount;
			try {
				while (true){
					int len = 5;
					is.readFully(buf, 0, len);
					for (strCount = 0; strCount < len; strCount++){
						if (buf[strCount] == 0x00) break;
					}
					currentCurrencyCode = new String(buf, 0, strCount);
					len = is.readByte();
					is.readFully(buf, 0, len);
					currentCurrencyDesc = new String(buf, 0, len);
					currentExchangeRate = is.readDouble();
					// A NaN exchange rate aborts the whole load, while NaN risk-free rates only
					// leave that code out of the rate maps.
					if(Double.isNaN(currentExchangeRate)){
						throw new IllegalStateException("Exchange Rate for "+currentCurrencyCode+" is NaN!");
					}
						
					riskFreeRate = is.readDouble();
					currentCumulativeRiskFreeRate = is.readDouble();
					// Nothing is stored until all fields have been read, so a record cut short by
					// the end of the stream is dropped without error.
					currencyDescriptions.put(currentCurrencyCode, currentCurrencyDesc);
					exchangeRatesMap.put(currentCurrencyCode,  currentExchangeRate);
					if (Double.isNaN(riskFreeRate) == false)
						riskFreeRatesMap.put(currentCurrencyCode, riskFreeRate);
					if (Double.isNaN(currentCumulativeRiskFreeRate) == false)
						cumRiskFreeRatesMap.put(currentCurrencyCode, currentCumulativeRiskFreeRate);

				}
			}catch (EOFException e){
			}
			catch (IOException e) {
				// Other IO errors are logged, and the records read so far are kept.
				Logger.getLogger(this.getClass()).error(e);
				e.printStackTrace();
			}
			try{
				inputStream.close();
			}catch (IOException e){
				Logger.getLogger(this.getClass()).error(e);
				e.printStackTrace();
			}

		}
		
	
	
	private void populate(final String fileName){
		long start=System.currentTimeMillis();
		// MasterHelper parses the Master entry and supplies both the assets and the attribute
		// maps.
		MasterHelper masterHelper=new MasterHelper(fileName);
		ZipFile zf=null;
		try {
			zf = new ZipFile(fileName);
			Map<String, ZipEntry> zipEntries = new HashMap<String, ZipEntry>();
			Enumeration<? extends ZipEntry> e1 = zf.entries();
			readZipFileInfo(e1, zipEntries);
			
			ZipEntry zeVersion = zipEntries.get("version");
			// The version is checked before any data is read.
			checkVersion(zf.getInputStream(zeVersion));
			
			boolean onBeta=false;
				
			ZipEntry ze = zipEntries.get("Master");
			InputStream stream = zf.getInputStream(ze);
			// onBeta is always false here.
			masterHelper.loadMasterData(stream, onBeta, addPrefix);
			assets.putAll(masterHelper.getAssets());
			ze = zipEntries.get("Currency");
			stream = zf.getInputStream(ze);
			loadCurrencyData(stream);
			
			// Must come before createCurrencyAtttrSets, which reads the "Currency" attribute from
			// this map.
			attributes.putAll(masterHelper.createMaps(addPrefix, getDate()));
			
			// The order of these three steps is required: currencies first, then the rate
			// attributes that use them, and finally removal of the attributes used to build
			// currencyMap.
			createCurrencyAtttrSets();
			createCurrenciesAttributes();
			removeClassification();
			
		} catch (IOException e) {
			// Any IOException aborts loading, so no partly filled object is returned.
			Logger.getLogger(this.getClass()).error("Cannot read "+fileName, e);
			throw new ConnectionFailedException("Cannot read "+fileName, e);
		}finally{
			if (zf != null){
				try {
					zf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Logger.getLogger(this.getClass()).debug("Loading time "+modelName+", "+getDate()+": "+(System.currentTimeMillis()-start)+" msec");
	}
	
	

	/**
	 * After this step the attribute map no longer holds the per-currency attributes; currencyMap
	 * still holds what was derived from them.
	 */
	private void removeClassification() {
		
		if(EXCLUDE_SECURITIES_CLASSIFICATION){
			for ( String s: securities){
				getAttributes().remove(s);
			}
		}
	}

	/**
	 * Keeps only the three known entry names. Any other name throws an IllegalStateException,
	 * which leaves populate without being caught, after the finally block has closed the zip file.
	 */
	private void readZipFileInfo(final Enumeration<? extends ZipEntry> zipFiles,
			final Map<String, ZipEntry> filesToLoad) {
		while (zipFiles.hasMoreElements()) {
			ZipEntry ze = zipFiles.nextElement();
			if (ze.getName().equals("Master")){
				filesToLoad.put("Master", ze);
			}
			else if (ze.getName().equals("version"))
				filesToLoad.put("version", ze);
			else if (ze.getName().equals("Currency"))
				filesToLoad.put("Currency", ze);
			else
				throw new IllegalStateException("Unexpected jar file entries, only 'Master', 'Currency' and 'version' are expected");
		}
	}
	
}
