package data.items;

import net.elnefen.common.synchronization.model.PageContent;

/**
 * The texts of one page of the Items table (see PageContentSubDao); the synchronization model's
 * PageContent under the name of this package.
 */
public class PageContentEntity extends PageContent {
}
