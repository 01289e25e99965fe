/* 建议流程四个页面共用: 提交, 读 {code, msg, data}, 画分页表格, 选代表 */
var STATES = {1: '未提交', 2: '二级教代会代表采纳中', 3: '本部门协商处理中', 4: '已转交给本单位教代会代表'};
var grids = [];

function post(url, data) {
    return fetch(url, {method: 'POST', body: new URLSearchParams(data)})
        .then(r => r.json())
        .then(function (r) {
            if (r.code !== 0) {
                alert(r.msg);
                throw new Error(r.msg);
            }
            return r.data;
        });
}

function formData(form) {
    return form ? Object.fromEntries(new FormData(form)) : {};
}

function tag(name, text, parent) {
    var node = document.createElement(name);
    node.textContent = text === undefined || text === null ? '' : text;
    return parent ? parent.appendChild(node) : node;
}

function button(text, parent, onclick) {
    tag('button', text, parent).onclick = onclick;
}

/* 在 #box 中画 url 的一页; params() 为查询条件, cols 为 [列, 标题], actions(row) 为行上的 [按钮, 函数] */
function grid(box, url, params, cols, actions) {
    var g = {box: box, pageNumber: 1};
    g.load = function () {
        var query = Object.assign(params(), {pageNumber: g.pageNumber, pageSize: 10});
        return post(url, query).then(function (page) {
            var div = document.getElementById(box), table = tag('table'), head = tag('tr', '', table);
            div.replaceChildren(table);
            table.border = 1;
            cols.forEach(c => tag('th', c[1], head));
            page.list.forEach(function (row) {
                var tr = tag('tr', '', table), td;
                cols.forEach(c => tag('td', c[0] === 'state' ? STATES[row.state] : row[c[0]], tr));
                td = tag('td', '', tr);
                actions(row).forEach(a => button(a[0], td, a[1]));
            });
            var pages = Math.max(1, Math.ceil(page.totalCount / page.pageSize));
            button('上一页', div, () => g.go(-1));
            tag('span', ' ' + page.pageNumber + ' / ' + pages + ' (' + page.totalCount + ') ', div);
            button('下一页', div, () => g.go(1));
            g.pages = pages;
        });
    };
    g.go = function (step) {
        if (g.pageNumber + step >= 1 && g.pageNumber + step <= g.pages) {
            g.pageNumber += step;
            g.load();
        }
    };
    grids = grids.filter(o => o.box !== box).concat(g);
    g.load();
    return g;
}

/* 查询表单 #filter 提交时, 各表格回到第一页 */
function search() {
    grids.forEach(function (g) {
        g.pageNumber = 1;
        g.load();
    });
    return false;
}

function filter() {
    return formData(document.getElementById('filter'));
}

/* 以姓名或登录名查找代表, 列在 #pick 中, 选中的交给 onPick */
function pickUser(url, onPick) {
    var key = prompt('代表的姓名或登录名');
    if (key !== null) {
        grid('pick', url, () => ({key: key}), [['loginname', '登录名'], ['username', '姓名']],
            user => [['选择', function () {
                document.getElementById('pick').replaceChildren();
                onPick(user);
            }]]);
    }
}
