/*
 * Data holder for a parsed EPUB package document: version, metadata, manifest and spine, plus the
 * path it came from. Spine, Manifest, MetaData and their items are inner classes, so they are
 * created through an owning instance; each addItem builds an item and appends it, keeping the
 * order of the calls. Manifest lookup by id ignores case, and ManifestItem classifies content by
 * its media type, which EpubOptimizer uses to choose what to rewrite. MetaData joins repeated
 * contributor, description and publisher values with newlines, and derives the rendition layout
 * from its string field.
 */
package net.telvirio.epub;

import java.util.ArrayList;
import java.util.List;

import net.telvirio.util.StringUtil;

public class EpubPackageDocumentInfo {

	public String version;
	public MetaData metaData = new MetaData();
	public Manifest manifest = new Manifest();
	public Spine spine = new Spine();

	public String filePath;

	@Override
	public String toString() {
		return "EpubPackageDocumentInfo [version=" + version + ", metaData=" + metaData + ", manifest=" + manifest
				+ ", spine=" + spine + ", filePath=" + filePath + "]";
	}

	/**
	 * One spine entry; idref names a manifest item id and the other fields are kept as plain
	 * strings.
	 */
	public class SpineItem {
		public String idref;
		public String linear;
		public String id;
		public String properties;

		@Override
		public String toString() {
			return "SpineItem [idref=" + idref + ", linear=" + linear + ", id=" + id + ", properties=" + properties
					+ "]";
		}
	}

	public class Spine {
		public String id;
		public String toc;
		public String pageProgressionDirection;
		/**
		 * Entries in reading order as added; duplicates are not checked.
		 */
		public List<SpineItem> items = new ArrayList<SpineItem>();

		@Override
		public String toString() {
			return "Spine [id=" + id + ", toc=" + toc + ", pageProgressionDirection=" + pageProgressionDirection
					+ ", items=" + items + "]";
		}

		public void addItem(String idref, String linear, String id, String properties) {
			SpineItem item = new SpineItem();
			item.idref = idref;
			item.linear = linear;
			item.id = id;
			item.properties = properties;
			items.add(item);
		}
	}

	/**
	 * One manifest entry; href and id are used by callers to find the file, and mediaType drives
	 * the is* tests.
	 */
	public class ManifestItem {
		public String id;
		public String properties;
		public String href;
		public String mediaType;
		public String fallback;
		public String mediaOverlay;

		@Override
		public String toString() {
			return "ManifestItem [id=" + id + ", properties=" + properties + ", href=" + href + ", mediaType="
					+ mediaType + ", fallback=" + fallback + ", mediaOverlay=" + mediaOverlay + "]";
		}

		/**
		 * Each is* test is an exact, case-insensitive match on the whole media type and throws if
		 * mediaType is null, so callers check it first, as the optimizer's overwrite does.
		 */
		public boolean isXhtmlItem() {
			return mediaType.equalsIgnoreCase("application/xhtml+xml");
		}

		public boolean isJavaScriptItem() {
			return mediaType.equalsIgnoreCase("text/javascript");
		}

		public boolean isPNGImageItem() {
			return mediaType.equalsIgnoreCase("image/png");
		}

		public boolean isJPEGImageItem() {
			return mediaType.equalsIgnoreCase("image/jpeg");
		}

	}

	public class Manifest {
		public String id;
		public List<ManifestItem> items = new ArrayList<ManifestItem>();

		@Override
		public String toString() {
			return "Manifest [id=" + id + ", items=" + items + "]";
		}

		/**
		 * Returns the appended item so the caller can keep working with it; an id already present
		 * is added again.
		 */
		public ManifestItem addItem(String id, String properties, String href, String mediaType, String fallback,
				String mediaOverlay) {
			ManifestItem item = new ManifestItem();
			item.id = id;
			item.properties = properties;
			item.href = href;
			item.mediaType = mediaType;
			item.fallback = fallback;
			item.mediaOverlay = mediaOverlay;
			items.add(item);
			return item;
		}

		/**
		 * Linear scan returning the first item whose id matches ignoring case, or null when none
		 * does.
		 */
		public ManifestItem getItemById(String id) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).id.compareToIgnoreCase(id) == 0) {
					return items.get(i);
				}
			}
			return null;
		}
	}

	public class MetaData {
		public String identifier;
		public String title;
		public String language;
		public String date;
		public String contributor;
		public String coverage;
		public String creator;
		public String description;
		public String format;
		public String publisher;
		public String rights;
		public String source;
		public String subject;
		public String type;
		public String generator;
		public String renditionLayout;
		public String renditionSpread;
		public String modified;

		/**
		 * Fields that are null are left out of the text.
		 */
		@Override
		public String toString() {
			return "MetaData {" + (identifier != null ? "identifier=" + identifier + ", " : "")
					+ (title != null ? "title=" + title + ", " : "")
					+ (language != null ? "language=" + language + ", " : "")
					+ (date != null ? "date=" + date + ", " : "")
					+ (contributor != null ? "contributor=" + contributor + ", " : "")
					+ (coverage != null ? "coverage=" + coverage + ", " : "")
					+ (creator != null ? "creator=" + creator + ", " : "")
					+ (description != null ? "description=" + description + ", " : "")
					+ (format != null ? "format=" + format + ", " : "")
					+ (publisher != null ? "publisher=" + publisher + ", " : "")
					+ (rights != null ? "rights=" + rights + ", " : "")
					+ (source != null ? "source=" + source + ", " : "")
					+ (subject != null ? "subject=" + subject + ", " : "") + (type != null ? "type=" + type + ", " : "")
					+ (generator != null ? "generator=" + generator + ", " : "")
					+ (renditionLayout != null ? "renditionLayout=" + renditionLayout + ", " : "")
					+ (renditionSpread != null ? "renditionSpread=" + renditionSpread + ", " : "")
					+ (modified != null ? "modified=" + modified : "") + "}";
		}

		/**
		 * Repeated values accumulate instead of overwriting: setting "A" then "B" gives "A\nB"; an
		 * empty current value is simply replaced. setDescription and setPublisher below follow the
		 * same rule.
		 */
		public void setContributor(String value) {
			if (StringUtil.isEmpty(contributor)) {
				contributor = value;
			} else {
				contributor = contributor + "\n" + value;
			}
		}

		public void setDescription(String value) {
			if (StringUtil.isEmpty(description)) {
				description = value;
			} else {
				description = description + "\n" + value;
			}
		}

		public void setPublisher(String value) {
			if (StringUtil.isEmpty(publisher)) {
				publisher = value;
			} else {
				publisher = publisher + "\n" + value;
			}
		}

		/**
		 * "pre-paginated" in any case gives FixedLayout; any other value, including null, gives
		 * Reflowable.
		 */
		public EpubRenditionLayout getRenditionLayout() {
			if (renditionLayout != null && renditionLayout.equalsIgnoreCase("pre-paginated")) {
				return EpubRenditionLayout.FixedLayout;
			}
			return EpubRenditionLayout.Reflowable;
		}
	}

}
