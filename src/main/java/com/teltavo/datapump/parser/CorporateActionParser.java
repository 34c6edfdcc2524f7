/*
 * Streams corporate-action XML with StAX and groups the actions it finds by asset and ex-date. The
 * main loop keeps the current ex_dt and asset as state. An ex_dt start sets the date. An asset
 * start resolves the asset and registers an empty action set under its (asset, date) key. Each
 * action or encryptedaction start inside that asset becomes an attribute map and then a
 * CashDividend, AdjustmentFactor or Termination. Matching end tags clear the state, so actions
 * outside an asset are ignored.
 */
package com.teltavo.datapump.parser;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.corporateaction.AdjustmentFactor;
import com.teltavo.model.corporateaction.CashDividend;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.model.corporateaction.Termination;
import com.teltavo.model.currency.Converter;
import com.teltavo.model.currency.CurrencyFactory;
import com.teltavo.utils.Pair;
import com.teltavo.utils.encrypt.DigestUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Parses an XML file containing Corporate Actions data
 */
public final class CorporateActionParser {
	private static final Logger LOGGER = Logger.getLogger(CorporateActionParser.class);

	/**
	 * Element names and attribute keys. The QName constants look up attributes on start elements.
	 * The plain strings match element names and key the action attribute maps.
	 */
	private static final String EX_DT = "ex_dt";
	private static final String ASSET = "asset";
	private static final String ACTION = "action";
	private static final String ENCRYPTED_ACTION = "encryptedaction";
	private static final String CASH_DIV = "cash_div";
	private static final String ADJ_FACTOR = "adj_factor";
	private static final String TERMINATION = "termination";
	private static final QName AXID_QNAME = QName.valueOf("ax_id");
	private static final QName TYPE_QNAME = QName.valueOf("type");
	private static final QName COMPOSITION_QNAME = QName.valueOf("composition");
	private static final String VAL = "val";
	private static final QName VAL_QNAME = QName.valueOf("val");
	private static final String TYPE = "type";
	private static final String CA_SEQ = "ca_sequence";
	private static final String CURRENCY = "currency";
	private static final String SHARES_AF = "shares_af";
	private static final String SUB_TYPE = "sub_type";

	private CorporateActionParser() {
	}

	/**
	 * Parse an XML file containing Corporate Actions information, return a map 
	 * with Set of Corporate Actions grouped by Asset
	 */
	public static Map<Pair<Asset, LocalDate>, Set<CorporateAction>> parseCorporateActions(InputStream input) throws XMLStreamException {
		// Fails with NullPointerException before any reader is created.
		Preconditions.checkNotNull(input, "input cannot be null");
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// do not resolve external entities from the input document
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLEventReader events = factory.createXMLEventReader(input);
		// The try spans the whole parse, so the event reader is closed even when an element is
		// malformed or an action type is unsupported. XMLEventReader.close does not close the
		// underlying stream, which stays the caller's to close.
		try {

		// The same asset under two ex_dt elements gives two separate entries.
		Map<Pair<Asset, LocalDate>, Set<CorporateAction>> allActions = Maps.newHashMapWithExpectedSize(500);
		// Null until an ex_dt element starts, so an asset met outside any ex_dt is keyed with a
		// null date.
		LocalDate exDate = null;
		Asset asset = null;

		// One DigestUtil instance serves every encrypted action in the document.
		DigestUtil digestHelper = new DigestUtil();

		while(events.hasNext()) {
			XMLEvent event = events.nextEvent();

			if(event.isStartElement()) {
				StartElement startEvent = event.asStartElement();
				String localName = startEvent.getName().getLocalPart();

				if(EX_DT.equals(localName)) {
					// The val attribute must be an ISO date such as 2015-03-20. If it is missing,
					// getValue throws NullPointerException; a malformed date throws from Joda.
					// Either way the parse is aborted.
					exDate = LocalDate.parse(startEvent.getAttributeByName(VAL_QNAME).getValue());

				} else if(ASSET.equals(localName)) {
					// Null for an unsupported asset type, so the action branches below skip every
					// action of that asset until its end tag.
					asset = parseAssetElement(allActions, exDate, startEvent);

				} else if(ACTION.equals(localName) && asset != null) {
					Map<String,String> attributes = parseAction(startEvent);
					CorporateAction action = createAction(asset, exDate, attributes);
					// Relies on parseAssetElement having put this (asset, exDate) key when the
					// asset started. Actions equal to one already in the set are dropped.
					allActions.get(new Pair<Asset, LocalDate>(asset, exDate)).add(action);

				} else if(ENCRYPTED_ACTION.equals(localName) && asset != null) {
					// Carries the same attributes as a plain action, packed into one scrambled val
					// attribute.
					Map<String,String> attributes = decryptAction(asset, exDate, startEvent, digestHelper);
					CorporateAction action = createAction(asset, exDate, attributes);
					allActions.get(new Pair<Asset, LocalDate>(asset, exDate)).add(action);
				}
			}

			if(event.isEndElement()) {
				String localName = event.asEndElement().getName().getLocalPart();

				if(ASSET.equals(localName)) {
					// Clearing on end tags stops a later action from attaching to an earlier asset
					// or date.
					asset = null;
				} else if(EX_DT.equals(localName)) {
					exDate = null;
				}
			}
		}

		return allActions;
		} finally {
			events.close();
		}
	}

	private static Asset parseAssetElement(Map<Pair<Asset, LocalDate>, Set<CorporateAction>> allActions, 
			LocalDate exDate, StartElement startEvent) {

		// Both ax_id and type are required; a missing attribute makes getValue throw
		// NullPointerException.
		String assetId = startEvent.getAttributeByName(AXID_QNAME).getValue();
		String assetType = startEvent.getAttributeByName(TYPE_QNAME).getValue();
		Asset asset = null;

		// The type match ignores case. A composite asset also needs a composition attribute.
		if("simple".equalsIgnoreCase(assetType)) {
			asset = AssetFactory.getSimpleAsset(assetId);
		} else if("cash".equalsIgnoreCase(assetType)) {
			asset = AssetFactory.getCashAsset(assetId);
		} else if("composite".equalsIgnoreCase(assetType)) {
			String compositionAttributeName = startEvent.getAttributeByName(COMPOSITION_QNAME).getValue();
			asset = AssetFactory.getCompositeAsset(assetId, compositionAttributeName);
		} else {
			LOGGER.error(String.format("Unsupported asset type [%s], skipping asset [%s]", assetType, assetId));
			return null;
		}

		Pair<Asset, LocalDate> key = new Pair<Asset, LocalDate>(asset, exDate);
		// The set is created only once per key, so an asset repeated under the same ex-date
		// collects all its actions in one set.
		if(!allActions.containsKey(key)) {
			allActions.put(key, Sets.<CorporateAction>newHashSetWithExpectedSize(2));
		}

		return asset;
	}

	/**
	 * Decodes the Base64 val attribute, unscrambles it with the asset symbol and ex-date, then
	 * splits the text into a map. The text is read as colon-separated key=value pairs:
	 * type=termination:ca_sequence=3 gives {type=termination, ca_sequence=3}.
	 */
	private static Map<String,String> decryptAction(Asset asset, LocalDate date, StartElement actionEl, DigestUtil digestHelper) {
		String base64Val = actionEl.getAttributeByName(VAL_QNAME).getValue();
		byte[] scrambledBytes = Base64.decodeBase64(base64Val);
		String value = digestHelper.unscrambleString(scrambledBytes, asset.getSymbol(), date, "");

		Map<String,String> attributeMap = Maps.newHashMapWithExpectedSize(10);
		for(String attribute : value.split(":"))  {
			String[] keyVal = attribute.split("=");
			attributeMap.put(keyVal[0], keyVal[1]);
		}

		return attributeMap;
	}

	/**
	 * Keys the map by local name, so namespace prefixes are dropped and createAction sees the same
	 * keys as for decrypted actions.
	 */
	private static Map<String,String> parseAction(StartElement actionEl) {
		Map<String,String> attributeMap = Maps.newHashMapWithExpectedSize(10);

		// getAttributes returns a raw Iterator, hence the suppressed warning.
		@SuppressWarnings("unchecked")
		Iterator<Attribute> it = actionEl.getAttributes();
		while(it.hasNext()) {
			Attribute attr = it.next();
			attributeMap.put(attr.getName().getLocalPart(), attr.getValue());
		}

		return attributeMap;
	}

	/**
	 * Every type needs ca_sequence as an integer; Integer.valueOf throws NumberFormatException
	 * when it is missing or not numeric. sub_type may be absent and is then passed on as null.
	 */
	private static CorporateAction createAction(Asset asset, LocalDate date, Map<String,String> attributes) {
		String actionType = attributes.get(TYPE);

		if(CASH_DIV.equals(actionType)) {
			int caSequence = Integer.valueOf(attributes.get(CA_SEQ));
			Double value = Double.valueOf(attributes.get(VAL));
			String ccyIso = attributes.get(CURRENCY);
			// Maps the ISO code to a cash asset ID and resolves it through AssetFactory. The check
			// below turns an unresolved currency into IllegalStateException that names both
			// values.
			String cashAssetName = Converter.getCurrencyAssetID(CurrencyFactory.getCurrency(ccyIso, null));
			CashAsset currency = AssetFactory.getCashAsset(cashAssetName);
			String subType = attributes.get(SUB_TYPE);
			Preconditions.checkState(currency != null, "Can't resolve cash asset [%s] for ISO code [%s]", cashAssetName, ccyIso);

			return new CashDividend(asset, date, subType, caSequence, value, currency);

		} else if(ADJ_FACTOR.equals(actionType)) {
			int caSequence = Integer.valueOf(attributes.get(CA_SEQ));
			// shares_af must parse as a double.
			Double sharesAF = Double.valueOf(attributes.get(SHARES_AF));
			String subType = attributes.get(SUB_TYPE);

			return new AdjustmentFactor(asset, date, subType, caSequence, sharesAF);

		} else if(TERMINATION.equals(actionType)) {
			int caSequence = Integer.valueOf(attributes.get(CA_SEQ));

			return new Termination(asset, date, caSequence);
		}

		// Any other type, including a missing one, aborts the whole parse, since
		// parseCorporateActions does not catch this exception.
		throw new IllegalStateException(String.format("Unsupported action type [%s]", actionType));
	}
}
