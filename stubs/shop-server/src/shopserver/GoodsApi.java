package shopserver;

/** Goods endpoints: lists and search, details, add to cart and cart quantity, favourites. */
class GoodsApi {

	static void register(ShopServer s) {
	}
}
