/*
 * 小特卖：注入淘宝 H5 购物车（cart.html）和订单列表（olist.html）页面的脚本，需先注入 jQuery（jq_min.js）。
 * 选中的商品通过 App 的桥 xiaotemai.onClickCb(json, isAdd) 交给原生的商品条：
 * json 是 [{href: 宝贝id, title: 标题, img: 主图}] 的 JSON 串，isAdd 为 true 加入、false 移除。
 */
(function ($) {
    if (!$ || !window.xiaotemai || window.xiaotemaiTaobaoInjected) {
        return;
    }
    window.xiaotemaiTaobaoInjected = true;

    // 商品链接里的宝贝 id
    function itemId(href) {
        var m = /[?&](?:id|itemId|item_id)=(\d+)/.exec(href || '');
        return m ? m[1] : '';
    }

    // 一个商品块里的商品，没有宝贝链接时为 null
    function goodOf(el) {
        var $el = $(el);
        var $a = $el.is('a') ? $el : $el.find('a[href*="id="]').first();
        var id = itemId($a.attr('href'));
        if (!id) {
            return null;
        }
        var $img = $el.find('img').first();
        var title = $.trim($el.find('[class*="title"]').first().text()) || $img.attr('alt') || $.trim($a.text());
        var img = $img.attr('src') || $img.attr('data-src') || '';
        if (img.indexOf('//') === 0) {
            img = 'https:' + img;
        }
        return {href: id, title: title, img: img};
    }

    function send(goods, isAdd) {
        if (goods.length > 0) {
            window.xiaotemai.onClickCb(JSON.stringify(goods), isAdd);
        }
    }

    function itemBlock(el) {
        return $(el).closest('[class*="item"]');
    }

    if (location.href.indexOf('cart.html') >= 0) {
        // 购物车：勾选商品加入商品条，取消勾选移除
        $(document).on('click', '[class*="check"], input[type="checkbox"]', function () {
            var block = itemBlock(this);
            setTimeout(function () {
                var good = goodOf(block);
                if (!good) {
                    return;
                }
                var checked = block.find('input[type="checkbox"]:checked').length > 0
                    || block.find('[class*="checked"]').length > 0;
                send([good], checked);
            }, 100);
        });
    } else if (location.href.indexOf('olist.html') >= 0) {
        // 订单列表：列表里的商品都放进商品条，翻页后新出现的也加进去
        var sent = {};
        var sendNew = function () {
            var goods = [];
            $('a[href*="id="]').each(function () {
                var good = goodOf(itemBlock(this).length ? itemBlock(this) : this);
                if (good && !sent[good.href]) {
                    sent[good.href] = true;
                    goods.push(good);
                }
            });
            send(goods, true);
        };
        sendNew();
        $(window).on('scroll', function () {
            clearTimeout(window.xiaotemaiScan);
            window.xiaotemaiScan = setTimeout(sendNew, 500);
        });
    }
})(window.jQuery);
